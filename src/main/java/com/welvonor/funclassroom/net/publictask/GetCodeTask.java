/*
 * Requests a code from Server.GETCODE with a GET carrying the mobile number and an integer type
 * code. The response is expected as a plain Result.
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

public class GetCodeTask extends BaseTask<Result> {
    private String mMobile;
    private int mType;

    public GetCodeTask(ITaskFinishListener taskFinishListener, String mobile, int type) {
        // The anonymous TypeToken subclass captures Result as a Type, handed to the base
        // constructor together with the HTTP method and listener.
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<Result>() {
        }.getType());
        mMobile = mobile;
        mType = type;
    }

    @Override
    protected String getUrl() {
        return Server.GETCODE;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        // Entries are added in list order, so the mobile number always precedes the type.
        List<Map.Entry<String, String>> parasList = new ArrayList<Map.Entry<String, String>>();
        parasList.add(new AbstractMap.SimpleEntry<>(NetKeyConstant.KEY_MOBILE_PHONE, mMobile));
        // The int is sent as text, e.g. NetKeyConstant.TYPE_VALUE_CHANGE_MOBILE, which is 4,
        // becomes "4"; no range check is made.
        parasList.add(new AbstractMap.SimpleEntry<>(NetKeyConstant.KEY_TYPE, String.valueOf(mType)));
        return parasList;
    }
}
