/*
 * Callbacks the presenter uses to hand the teacher page the teacher's details, or a successful
 * booking with its new booking count.
 */
package com.welvonor.funclassroom.ui.teacher;

import com.welvonor.funclassroom.databean.Course;
import com.welvonor.funclassroom.databean.TeacherDetail;

/**
 * 老师主页的mvp的view接口
 */
public interface TeacherDetailViewInterface {

    void getTeacherDetailSuccess(TeacherDetail teacherDetail);

    void appointCourseSuccess(Course course, int appointNum);
}
