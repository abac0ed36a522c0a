/*
 * Describes the GET request for one page from the GET_MY_COURSES endpoint. It gives the base task
 * the listener and the List<Course> type to parse into, and supplies start and rows as
 * decimal-string parameters. MyCourseListAdapter creates and fires one task per page.
 */
package com.welvonor.funclassroom.ui.mine;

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
 * 获取我的课程列表 网络请求
 */
public class GetMyCourseListTask extends BaseTask<List<Course>> {
    /**
     * Paging window kept from the constructor until getParams reads it; no range check is made.
     */
    private int mStart;
    private int mRows;

    public GetMyCourseListTask(ITaskFinishListener taskFinishListener, int start, int rows) {
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<List<Course>>(){}.getType());
        mStart = start;
        mRows = rows;
    }

    @Override
    protected String getUrl() {
        return Server.GET_MY_COURSES;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<>();
        parasList.add(new AbstractMap.SimpleEntry<>("start", String.valueOf(mStart)));
        parasList.add(new AbstractMap.SimpleEntry<>("rows", String.valueOf(mRows)));
        return parasList;
    }
}
