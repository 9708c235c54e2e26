/*
 * One exam category from the examlist response, filled by Gson; either list is null when its key
 * is missing from the JSON.
 */
package com.renrania.scientificscoring.mvp;

import java.util.List;

/**
 * 考试分类：course1为课程类型（主科），course为副科课程
 */
public class MainCateSubjectBean {
    private String cate_name;
    private List<MainTypeCourseBean> course1;
    private List<ExamCourseBean> course;

    public String getCate_name() {
        return cate_name;
    }

    public List<MainTypeCourseBean> getCourse1() {
        return course1;
    }

    public List<ExamCourseBean> getCourse() {
        return course;
    }
}
