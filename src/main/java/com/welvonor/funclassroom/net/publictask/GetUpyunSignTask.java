/*
 * Fetches an UpyunSign from Server.GET_UPYUN_SIGN with a GET that takes no parameters.
 */
package com.welvonor.funclassroom.net.publictask;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.UpyunSign;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetUpyunSignTask extends BaseTask<UpyunSign> {

    public GetUpyunSignTask(ITaskFinishListener taskFinishListener) {
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<UpyunSign>() {
        }.getType());
    }

    @Override
    protected String getUrl() {
        return Server.GET_UPYUN_SIGN;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        // A fresh empty list, not null, so the request carries no parameters.
        return new ArrayList<Map.Entry<String, String>>();
    }
}
