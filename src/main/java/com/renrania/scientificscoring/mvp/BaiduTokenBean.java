/*
 * Gson fills access_token from the data object of a token response.
 */
package com.renrania.scientificscoring.mvp;

public class BaiduTokenBean {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
