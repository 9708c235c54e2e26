/*
 * Serialised by Gson in MainPresenter.activiteCourse, where its field names become JSON keys and
 * the location fields are added alongside them.
 */
package com.renrania.scientificscoring.mvp;

/**
 * 激活课程的参数
 */
public class ActivateCodeParam {
    private String code;
    private String course_id;
    private String card;
    private String phone;

    public ActivateCodeParam(String code, String course_id, String card, String phone) {
        this.code = code;
        this.course_id = course_id;
        this.card = card;
        this.phone = phone;
    }
}
