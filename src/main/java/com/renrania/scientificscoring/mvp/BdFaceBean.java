/*
 * Gson fills face_token from a face-service result object.
 */
package com.renrania.scientificscoring.mvp;

public class BdFaceBean {
    private String face_token;

    public String getFace_token() {
        return face_token;
    }
}
