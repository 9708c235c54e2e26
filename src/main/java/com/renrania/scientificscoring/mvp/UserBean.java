/*
 * Immutable value built by ToolsUtil.getUserBean from stored preferences, where any missing key
 * becomes an empty string rather than null.
 */
package com.renrania.scientificscoring.mvp;

/**
 * 登录后保存的用户
 */
public class UserBean {
    private String userid;
    private String membertoken;
    private String log_id;

    public UserBean(String userid, String membertoken, String log_id) {
        this.userid = userid;
        this.membertoken = membertoken;
        this.log_id = log_id;
    }

    public String getUserid() {
        return userid;
    }

    public String getMembertoken() {
        return membertoken;
    }

    public String getLog_id() {
        return log_id;
    }
}
