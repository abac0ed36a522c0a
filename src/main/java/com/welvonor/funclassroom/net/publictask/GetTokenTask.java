/*
 * Posts the refresh token to Server.GET_TOKEN and expects a Token back. GetTokenByRefreshToken
 * builds this task and saves the returned tokens.
 */
package com.welvonor.funclassroom.net.publictask;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.Token;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.base.NetKeyConstant;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetTokenTask extends BaseTask<Token> {

    private String refresh_token;

    public GetTokenTask(ITaskFinishListener taskFinishListener, String refresh_token) {
        super(HttpRequest.HttpMethod.POST, taskFinishListener, new TypeToken<Token>() {
        }.getType());
        // The token is fixed at construction, so later changes to stored preferences do not affect
        // this request.
        this.refresh_token = refresh_token;
    }

    @Override
    protected String getUrl() {
        return Server.GET_TOKEN;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<Map.Entry<String, String>>();
        // This one entry is the whole request body.
        parasList.add(new AbstractMap.SimpleEntry<>(NetKeyConstant.KEY_REFRESH_TOKEN, refresh_token));
        return parasList;
    }
}
