/*
 * Asks Server.GET_VERSION for a Version with a GET that carries one fixed parameter.
 */
package com.welvonor.funclassroom.net.publictask;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.Version;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.base.NetKeyConstant;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetVersionTask extends BaseTask<Version> {

    public GetVersionTask(ITaskFinishListener taskFinishListener) {
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<Version>() {
        }.getType());
    }

    @Override
    protected String getUrl() {
        return Server.GET_VERSION;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<Map.Entry<String, String>>();
        // The app value is the literal "android" on every call; the caller cannot change it.
        parasList.add(new AbstractMap.SimpleEntry<>(NetKeyConstant.KEY_APP, "android"));
        return parasList;
    }
}
