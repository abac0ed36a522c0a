/*
 * Requests one page of the teacher list by GET from Server.GET_TEACHER_LIST. The TypeToken tells
 * BaseTask to parse the response as a List of TeacherSimple. The page is given by start and rows,
 * sent as string parameters; for example start 20 and rows 10 go out as start=20 and rows=10.
 */
package com.welvonor.funclassroom.ui.main.tabclass;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.TeacherSimple;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetClassListTask extends BaseTask<List<TeacherSimple>> {
    private int start;
    private int rows;

    public GetClassListTask(ITaskFinishListener taskFinishListener, int start, int rows) {
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<List<TeacherSimple>>() {
        }.getType());
        this.start = start;
        this.rows = rows;
    }

    @Override
    protected String getUrl() {
        return Server.GET_TEACHER_LIST;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<>();
        parasList.add(new AbstractMap.SimpleEntry<String, String>("start", String.valueOf(start)));
        parasList.add(new AbstractMap.SimpleEntry<String, String>("rows", String.valueOf(rows)));
        return parasList;
    }
}
