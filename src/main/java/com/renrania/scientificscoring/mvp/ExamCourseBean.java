/*
 * Read-only course record filled by Gson from the examlist JSON; MainExamCourseAdapter shows
 * course_name and treats any non-zero course_status as activated.
 */
package com.renrania.scientificscoring.mvp;

/**
 * 课程，course_status为0时未激活
 */
public class ExamCourseBean {
    private String course_id;
    private String course_name;
    private int course_status;
    private String course_resource_id;

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public int getCourse_status() {
        return course_status;
    }

    public String getCourse_resource_id() {
        return course_resource_id;
    }
}
