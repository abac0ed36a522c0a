/*
 * Fetches one teacher's profile with a GET to the teacher-detail endpoint, sending the teacher ID
 * and parsing the reply into a TeacherDetail.
 */
package com.welvonor.funclassroom.ui.teacher;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.TeacherDetail;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取老师的的个人信息
 */
public class GetTeacherDetailTask extends BaseTask<TeacherDetail> {

    /** 老师ID */
    private int mTchId;

    public GetTeacherDetailTask(ITaskFinishListener taskFinishListener, int tch_id) {
        // The anonymous TypeToken subclass keeps the TeacherDetail type at runtime, so the base
        // task can parse the reply into it.
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<TeacherDetail>() {}.getType());
        mTchId = tch_id;
    }

    @Override
    protected String getUrl() {
        return Server.GET_TEACHER_DETAIL;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<Map.Entry<String, String>>();
        // The ID is sent as a decimal string under "tch_id".
        parasList.add(new AbstractMap.SimpleEntry("tch_id", String.valueOf(mTchId)));
        return parasList;
    }
}
