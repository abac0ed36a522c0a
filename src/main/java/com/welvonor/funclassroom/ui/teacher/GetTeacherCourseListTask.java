/*
 * Fetches one page of a teacher's courses. It sends a GET to the teacher-courses endpoint with the
 * teacher ID, start index and row count, and the reply is parsed as a list of Course.
 */
package com.welvonor.funclassroom.ui.teacher;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.Course;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取老师课程列表
 */
public class GetTeacherCourseListTask extends BaseTask<List<Course>> {

    /** 老师ID */
    private int mTchId;
    /** 获取的数据开始索引 */
    private int mStart;
    /** 需要获取的数据数量 */
    private int mRows;

    public GetTeacherCourseListTask(ITaskFinishListener taskFinishListener, int tch_id, int start, int rows) {
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<List<Course>>() {}.getType());
        mTchId = tch_id;
        mStart = start;
        mRows = rows;
    }

    @Override
    protected String getUrl() {
        return Server.GET_TEACHER_COURSES;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<Map.Entry<String, String>>();
        // All three values are sent as decimal strings, so teacher 7, start 10, rows 10 becomes
        // tch_id=7, start=10, rows=10. CourseListAdapter passes start and rows straight from its
        // loadData arguments.
        parasList.add(new AbstractMap.SimpleEntry("tch_id", String.valueOf(mTchId)));
        parasList.add(new AbstractMap.SimpleEntry("start", String.valueOf(mStart)));
        parasList.add(new AbstractMap.SimpleEntry("rows", String.valueOf(mRows)));
        return parasList;
    }
}
