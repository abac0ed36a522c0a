/*
 * Sign-in request: a POST to Server.LOGIN carrying the mobile, password and device id, typed to
 * return a User.
 */
package com.welvonor.funclassroom.ui.login.login;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.User;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginTask extends BaseTask<User> {
    private String mDeviceToken;
    private String mMobile;
    private String mPassword;

    public LoginTask(ITaskFinishListener taskFinishListener, String mobile, String password, String devicetoken) {
        // The anonymous TypeToken subclass keeps the generic User type available to Gson at
        // runtime; BaseTask receives it together with the method and listener.
        super(HttpRequest.HttpMethod.POST, taskFinishListener, new TypeToken<User>() {}.getType());
        this.mMobile = mobile;
        this.mPassword = password;
        this.mDeviceToken = devicetoken;
    }

    protected String getUrl() {
        return Server.LOGIN;
    }

    protected List<Map.Entry<String, String>> getParams() {
        // A list of entries keeps the three fields in this fixed order.
        List<Map.Entry<String, String>> parasList = new ArrayList<>();
        parasList.add(new AbstractMap.SimpleEntry<>("mobile", this.mMobile));
        parasList.add(new AbstractMap.SimpleEntry<>("password", this.mPassword));
        parasList.add(new AbstractMap.SimpleEntry<>("devicetoken", this.mDeviceToken));
        return parasList;
    }
}
