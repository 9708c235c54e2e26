/*
 * Filled by Gson; MainExamItemAdapter shows type_name and hands course to a nested
 * MainExamCourseAdapter.
 */
package com.renrania.scientificscoring.mvp;

import java.util.List;

/**
 * 课程类型及其课程
 */
public class MainTypeCourseBean {
    private String type_name;
    private List<ExamCourseBean> course;

    public String getType_name() {
        return type_name;
    }

    public List<ExamCourseBean> getCourse() {
        return course;
    }
}
