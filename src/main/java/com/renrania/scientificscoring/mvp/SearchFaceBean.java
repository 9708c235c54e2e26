/*
 * One search hit filled by Gson: a user id and its float score.
 */
package com.renrania.scientificscoring.mvp;

public class SearchFaceBean {
    private String user_id;
    private float score;

    public String getUser_id() {
        return user_id;
    }

    public float getScore() {
        return score;
    }
}
