/*
 * Builds the paged GET request for the home course list. It sends start, rows and a fixed course
 * type to Server.GET_PUBLIC_CLASS, and the TypeToken passed to BaseTask tells it to parse the
 * response into a List of HomeCourseBean for the listener.
 */
package com.welvonor.funclassroom.ui.main.tabhome;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.HomeCourseBean;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetHomeClassListTask extends BaseTask<List<HomeCourseBean>> {
    private static final String COURSE_TYPE = "2";
    private int start;
    private int rows;

    public GetHomeClassListTask(ITaskFinishListener taskFinishListener, int start, int rows){
        // The anonymous TypeToken subclass keeps the full generic type List<HomeCourseBean>, which
        // a plain class literal would lose to erasure.
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<List<HomeCourseBean>>(){}.getType());
        this.start = start;
        this.rows = rows;
    }

    @Override
    protected String getUrl() {
        return Server.GET_PUBLIC_CLASS;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<>();
        parasList.add(new AbstractMap.SimpleEntry<>("start",String.valueOf(start)));
        parasList.add(new AbstractMap.SimpleEntry<>("rows",String.valueOf(rows)));
        // Only the paging values change between requests; every request sends this same
        // course_type value.
        parasList.add(new AbstractMap.SimpleEntry<>("course_type",COURSE_TYPE));
        return parasList;
    }
}
