/*
 * Posts a registration id and device token to Server.GET_JPUSH, together with a fixed device type
 * value. The response is expected as a plain Result.
 */
package com.welvonor.funclassroom.net.publictask;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.base.NetKeyConstant;
import com.welvonor.funclassroom.net.base.Result;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetJpushTask extends BaseTask<Result> {

    /**
     * Field names match the request keys they fill, not the constructor parameter names jpush_id
     * and jpush_token.
     */
    private String registration_id;
    private String devicetoken;


    public GetJpushTask(ITaskFinishListener taskFinishListener, String jpush_id, String jpush_token) {
        // POST, unlike most tasks here, which use GET.
        super(HttpRequest.HttpMethod.POST, taskFinishListener, new TypeToken<Result>() {
        }.getType());
        registration_id = jpush_id;
        devicetoken = jpush_token;
    }

    @Override
    protected String getUrl() {
        return Server.GET_JPUSH;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<Map.Entry<String, String>>();
        // SimpleEntry accepts a null value, so a null constructor argument still yields an entry
        // for its key.
        parasList.add(new AbstractMap.SimpleEntry<>(NetKeyConstant.KEY_JPUSH_DEVICEID, registration_id));
        parasList.add(new AbstractMap.SimpleEntry<>(NetKeyConstant.KEY_JPUSH_DEVICETOKEN, devicetoken));
        // Hard-coded, so every request sends the same device type whatever the caller passes.
        parasList.add(new AbstractMap.SimpleEntry<>(NetKeyConstant.KEY_JPUSH_DEVICETYPE, "2"));
        return parasList;
    }
}
