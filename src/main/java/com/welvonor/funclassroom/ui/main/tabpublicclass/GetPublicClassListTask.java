/*
 * Describes one GET request for a page of public classes. The base task gets the HTTP method, the
 * listener to report to and the type a response is parsed into, List<PublicClassBean>. The
 * overrides supply the endpoint and the paging parameters. PublicClassListAdapter builds one task
 * per load and calls request() on it.
 */
package com.welvonor.funclassroom.ui.main.tabpublicclass;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.PublicClassBean;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * description：获取公开课列表
 */
public class GetPublicClassListTask extends BaseTask<List<PublicClassBean>> {
    /**
     * First row index and page size, kept from the constructor until getParams sends them as
     * decimal strings; no range check is made here.
     */
    private int start;
    private int rows;

    public GetPublicClassListTask(ITaskFinishListener taskFinishListener,
                                  int start, int rows) {
        super(HttpRequest.HttpMethod.GET, taskFinishListener,
                new TypeToken<List<PublicClassBean>>(){}.getType());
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
        parasList.add(new AbstractMap.SimpleEntry<>("start", String.valueOf(start)));
        parasList.add(new AbstractMap.SimpleEntry<>("rows", String.valueOf(rows)));
        return parasList;
    }
}
