/*
 * Sent as JSON with the keys log_id and face_token, set only by the constructor.
 */
package com.renrania.scientificscoring.mvp;

public class SubmitFaceParam {
    private String log_id;
    private String face_token;

    public SubmitFaceParam(String log_id, String face_token) {
        this.log_id = log_id;
        this.face_token = face_token;
    }
}
