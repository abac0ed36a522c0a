/*
 * Home-page course that adds remain_time and course_sub_num, both read-only integers, to
 * BaseCourse.
 */
package com.welvonor.funclassroom.databean;

/**
 * 首页公开课
 */
public class HomeCourseBean extends BaseCourse {
    private int remain_time;
    private int course_sub_num;

    public int getRemain_time() {
        return remain_time;
    }

    public int getCourse_sub_num() {
        return course_sub_num;
    }
}
