/*
 * Sends a POST to the password-reset endpoint carrying a mobile number, SMS code, new password and
 * device token, with the reply typed as a User. The constructor stores the four values, and the
 * getUrl and getParams overrides supply the address and the form fields for the base task's
 * request.
 */
package com.welvonor.funclassroom.ui.login.register;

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

public class FindPasswordTask extends BaseTask<User> {
    private String mMobile;
    private String mCode;
    private String mPassword;
    private String mDeviceToken;

    public FindPasswordTask(ITaskFinishListener taskFinishListener, String mobile, String code, String password, String
            devicetoken) {
        // The empty anonymous TypeToken subclass keeps the generic type User available at runtime,
        // so the base task is given the full reply type rather than an erased one.
        super(HttpRequest.HttpMethod.POST, taskFinishListener, new TypeToken<User>() {
        }.getType());
        mMobile = mobile;
        mCode = code;
        mPassword = password;
        mDeviceToken = devicetoken;
    }

    @Override
    protected String getUrl() {
        return Server.RESET_PASSWORD;

    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<>();
        parasList.add(new AbstractMap.SimpleEntry<>
                ("mobile", mMobile));
        parasList.add(new AbstractMap.SimpleEntry<>
                ("code", mCode));
        parasList.add(new AbstractMap.SimpleEntry<>
                ("newpassword", mPassword));
        parasList.add(new AbstractMap.SimpleEntry<>
                ("devicetoken", mDeviceToken));
        return parasList;
    }
}
