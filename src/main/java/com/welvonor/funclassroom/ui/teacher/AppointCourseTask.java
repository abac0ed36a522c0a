/*
 * Requests a booking for one course. It sends a GET to the appoint-course endpoint with the course
 * ID as its only parameter. The base task parses the reply into an AppointResult through the
 * TypeToken passed to it.
 */
package com.welvonor.funclassroom.ui.teacher;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 预约课程
 */
public class AppointCourseTask extends BaseTask<AppointResult> {

    private int mCourseId;

    public AppointCourseTask(ITaskFinishListener taskFinishListener, int courseId) {
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<AppointResult>() {}.getType());
        mCourseId = courseId;
    }

    @Override
    protected String getUrl() {
        return Server.APPOINT_COURSE;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<Map.Entry<String, String>>();
        // The ID is sent as a decimal string under "course_id", so course 42 goes out as
        // course_id=42.
        parasList.add(new AbstractMap.SimpleEntry("course_id", String.valueOf(mCourseId)));
        return parasList;
    }
}
