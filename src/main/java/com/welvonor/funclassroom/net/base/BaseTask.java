/*
 * Base class for every HTTP call to the app server, built on xUtils. A subclass supplies the URL
 * and its parameters. request() adds device headers, appends uid and auth_token, and sends them
 * either as a POST body or as a GET query string, with this object acting as the response
 * callback. Replies are JSON envelopes: a body containing error_response is parsed into Result;
 * otherwise status, msg and an optional data field are read, and data is parsed with Gson into the
 * Type given to the constructor. Each reply reaches the ITaskFinishListener as onSuccess or onFail
 * with a CError. Session error codes also open a logout dialog or start a token refresh.
 */
package com.welvonor.funclassroom.net.base;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.tools.AppUtils;
import com.welvonor.funclassroom.tools.LogUtils;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.view.LogoutDialogHelper;
import com.welvonor.funclassroom.view.MyProgressDialog;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.lang.reflect.Type;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONObject;

public abstract class BaseTask<T> extends RequestCallBack<String> {
    private static final String TAG = "BaseTask";
    private static final String DATA = "data";
    private static final String ERROR = "error_response";
    private static final String MSG = "msg";
    private static final String STATUS = "status";
    /**
     * Maps camelCase fields to snake_case JSON keys, so a field avatarUrl reads the key
     * avatar_url. Dates must follow the given pattern.
     */
    private static final Gson mGson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    private static final long RESULT_CODE_SUCCESS = 1;
    private static final long RESULT_CODE_TOKEN_FAILED = 10018;        //session失效，需要重新获取
    private static final long RESULT_CODE_OTHER_LOADED = 10020;        //账号在其他地方登录
    private static final long CACHE_EXPIRY = 1000 * 5;          //缓存过期时间 (5 seconds)
    private static final int CONNECT_TIME_OUT = 1000 * 15;      // 连接超时时间(15 seconds)
    /**
     * When set, request() shows a waiting dialog on this context and the reply callbacks dismiss
     * it. Leave it null for requests that should show no dialog.
     */
    protected Context progressContext;
    /**
     * True from request() until onSuccess or onFailure runs.
     */
    protected boolean isRequesting;
    protected ITaskFinishListener mTaskFinishListener;
    /**
     * Controls only the toast for a non-success status in a normal envelope; network failures show
     * a toast regardless.
     */
    protected boolean ifShowErrMsg = true;
    private MyProgressDialog mWaitingDialog;
    /**
     * Target type for the data field, such as a TypeToken type for a list. Gson does not check it
     * against T.
     */
    private final Type mType;
    private HttpMethod mRequestType;

    public BaseTask(HttpMethod requestType, ITaskFinishListener iTaskFinishListener, Type type) {
        mTaskFinishListener = iTaskFinishListener;
        mType = type;
        mRequestType = requestType;
    }

    /**
     * 设置显示正在加载的Activity上下文
     */
    public void setProgressContext(Context context) {
        progressContext = context;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        cancelWaitingDialog();
        isRequesting = false;
        LogUtils.d(TAG, "onSuccess");
        Result result = null;
        if (null != responseInfo && null != responseInfo.result) {
            LogUtils.d(TAG, "onSuccess responseInfo.result:" + responseInfo.result);
            try {
                //处理错误信息
                if (responseInfo.result.contains(ERROR)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // If error_response appears only as text and not as a top-level key,
                        // getString throws and the outer catch reports a parse failure.
                        String json = jsonObject.getString(ERROR);
                        result = mGson.fromJson(json, new TypeToken<Result>() {
                        }.getType());//获取数据
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    handleResultMsg(result);
                } else {
                    //正常提交数据流程
                    int code = new JSONObject(responseInfo.result).getInt(STATUS);
                    String msg = new JSONObject(responseInfo.result).getString(MSG);
                    if (code == RESULT_CODE_SUCCESS) {
                        if (new JSONObject(responseInfo.result).has(DATA)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                String json = jsonObject.getString(DATA);
                                // The listener is called inside the try, so an exception it throws
                                // is caught below and produces an onFail as well.
                                T t = mGson.fromJson(json, mType);//获取数据
                                mTaskFinishListener.onSuccess(getClass().getName(), t);
                            } catch (JsonSyntaxException e) {//数据解析失败时按无数据处理
                                // Listeners therefore have to accept either a T or a bare Result
                                // carrying status and msg.
                                mTaskFinishListener.onSuccess(getClass().getName(), new Result(code, msg));
                            }
                        } else {
                            mTaskFinishListener.onSuccess(getClass().getName(), new Result(code, msg));
                        }
                    } else {
                        // The server's own status and msg reach the listener. Codes 10017 to 10023
                        // first trigger the dialog or the token refresh.
                        checkErrorCode(code, msg);
                        // 错误码不是成功，直接显示错误信息
                        if (ifShowErrMsg)
                            ToastUtils.show(FunClassRoomApplication.getInstance().getApplicationContext(), msg);
                        mTaskFinishListener.onFail(getClass().getName(), new CError(code, msg));
                    }
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "onSuccess json parse Exception e:" + e);
                mTaskFinishListener.onFail(getClass().getName(), new CError(CError.RESPONSE_PARSE_RESPONSE_FAIL, CError.RESPONSE_PARSE_RESPONSE_FAIL_DES));
            }

        } else {
            LogUtils.d(TAG, "onSuccess responseInfo == null || responseInfo.result == null");
            mTaskFinishListener.onFail(getClass().getName(), new CError(CError.RESPONSE_IS_NULL, CError.RESPONSE_IS_NULL_DES));
        }
    }

    /**
     * 检查错误码，并进行相关操作
     *
     * @param errorCode 错误码
     */
    private boolean checkErrorCode(int errorCode, String errorMsg) {
        // Six session codes open the logout dialog with the server's message. Token expiry (10018)
        // instead calls GetTokenByRefreshToken without any dialog. Every path returns false.
        switch (errorCode) {
            //提示重新登录
            case CError.HTTP_NOT_LOGIN:
            case CError.HTTP_ERROR_HAS_LOGOUT:
            case CError.HTTP_OTHER_DEVICE_LOGIN:
            case CError.HTTP_TOKEN_NOT_EXIST:
            case CError.HTTP_TOKEN_TIMEOUT:
            case CError.HTTP_TOKEN_NOT_MATCH:
                LogoutDialogHelper helper = new LogoutDialogHelper();
                helper.showLogoutDialog(errorMsg);
                break;
            case CError.HTTP_ERROR_TOKEN_EXPIRE:
//                刷新 token 数据
                GetTokenByRefreshToken.getInstance().getToken();
                break;
            default:
                break;
        }
        return false;
    }

    private void clearAndRestart(String errorMsg) {
    }

    private void handleResultMsg(Result resultResp) {
        //错误码返回为空时
        if (resultResp == null) {
            mTaskFinishListener.onFail(getClass().getName(), new CError(CError.RESPONSE_IS_NULL, CError.RESPONSE_IS_NULL_DES));
            return;
        }

        // Status 1 inside an error envelope still counts as success, and the listener receives the
        // Result itself. Unlike the normal branch, no toast is shown for failures here.
        if (resultResp.status == RESULT_CODE_SUCCESS)
            mTaskFinishListener.onSuccess(getClass().getName(), resultResp);
        else {
            // checkErrorCode returns false on every path, so onFail always follows its side
            // effects.
            if (!checkErrorCode(resultResp.status, resultResp.msg))
                mTaskFinishListener.onFail(getClass().getName(), new CError(resultResp.status, resultResp.msg));
        }

    }

    @Override
    public void onFailure(HttpException e, String msg) {
        cancelWaitingDialog();
        isRequesting = false;
        // The listener is told first, then a network toast is shown that ignores ifShowErrMsg.
        LogUtils.d(TAG, "onFailure s:" + msg + " code:" + e.getExceptionCode());
        mTaskFinishListener.onFail(getClass().getName(), new CError(CError.HTTP_REQUEST_FAIL, CError.HTTP_REQUEST_FAIL_DES));
        ToastUtils.show(FunClassRoomApplication.getInstance().getApplicationContext(), R.string.network_unbale);
    }

    /**
     * 获取请求url
     */
    protected abstract String getUrl();

    /**
     * 获取请求参数
     */
    protected abstract List<Entry<String, String>> getParams();

    /**
     * 发起网络请求
     */
    public final void request() {
        // The dialog is shown before the network call starts and is dismissed in whichever
        // callback fires.
        showWaitingDialog();
        isRequesting = true;
        // A new client is built for each request, with a 15 s connect timeout and a 5 s cache
        // expiry.
        final HttpUtils httpUtils = getHttpUtils();
        RequestParams requestParams = new RequestParams();
        addHeaderParam(requestParams);
        // getParams and getUrl are each called more than once per request, so subclasses should
        // return the same values every time, without side effects.
        LogUtils.d(TAG, "request serverUrl():" + getUrl() + getParams().toString());
        // Only POST and GET are sent: POST puts the parameters in the form body, GET puts them in
        // the query string, and any other HttpMethod sends nothing.
        if (mRequestType == HttpMethod.POST) {
            List<Entry<String, String>> entries = getParamsWithToken();
            if (entries != null) {
                for (Entry<String, String> entry : entries)
                    requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
            httpUtils.send(HttpMethod.POST, getUrl(), requestParams, this);
        } else if (mRequestType == HttpMethod.GET)
            httpUtils.send(HttpMethod.GET, spliceUrl(getUrl(), getParamsWithToken()), requestParams, this);
    }


    /**
     * 添加用户 uid 和 访问令牌 token
     */
    private List<Entry<String, String>> getParamsWithToken() {
        // Copies the subclass list so that appending uid and auth_token never changes it. The
        // result is never null or empty, so on GET spliceUrl always builds a query string.
        List<Entry<String, String>> parasList = new ArrayList<>(getParams());
        parasList.add(new SimpleEntry<>("uid", String.valueOf(FunClassRoomApplication.getInstance().getUid())));
        parasList.add(new SimpleEntry<>("auth_token", FunClassRoomApplication.getInstance().getAuthToken()));
        return parasList;
    }


    /**
     * 获取请求类
     */
    private HttpUtils getHttpUtils() {
        HttpUtils httpUtils = new HttpUtils(CONNECT_TIME_OUT);
        httpUtils.configCurrentHttpCacheExpiry(CACHE_EXPIRY);
        return httpUtils;
    }

    /**
     * 拼接URL，参数值按 UTF-8 百分号编码
     */
    private String spliceUrl(String url, List<Entry<String, String>> paras) {
        // Example: the URL .../course/teacher_info with id=7, uid 42 and token t becomes
        // .../course/teacher_info?id=7&uid=42&auth_token=t. Only the values are percent-encoded;
        // keys are appended unchanged.
        if (paras != null) {
            StringBuffer stringBuffer = null;
            for (Entry<String, String> entry : paras) {
                if (stringBuffer == null) {
                    stringBuffer = new StringBuffer();
                    stringBuffer.append("?");
                } else {
                    stringBuffer.append("&");
                }
                stringBuffer.append(entry.getKey());
                stringBuffer.append("=");
                stringBuffer.append(Uri.encode(entry.getValue()));
            }
            url += stringBuffer.toString();
        }
        return url;
    }

    /**
     * 封装 request header
     */
    private void addHeaderParam(RequestParams requestParams) {

        if (requestParams == null) {
            LogUtils.d(TAG, "addHeaderParam,requestParams == null");
            return;
        } else {
            int appVersionCode = AppUtils.getAppVersionCode(FunClassRoomApplication.getInstance());
            String appVersionName = AppUtils.getAppVersionName(FunClassRoomApplication.getInstance());
            // These headers describe the device and the app build; the version code is sent as
            // text.
            String os = "Android " + Build.VERSION.RELEASE;
            String deviceid = AppUtils.getDeviceId(FunClassRoomApplication.getInstance());
            requestParams.addHeader("deviceid", deviceid);
            requestParams.addHeader("CELLPHONE-MODEL", "" + Build.MODEL);
            requestParams.addHeader("Client-OS", os);
            requestParams.addHeader("App-Version-Code", "" + appVersionCode);
            requestParams.addHeader("App-Version", appVersionName);
            LogUtils.d(TAG, "报头中添加的版本号 .. appVersionCode == " + appVersionCode + ", verName == " + appVersionName);
        }
    }

    /**
     * 显示正在加载框
     */
    private void showWaitingDialog() {
        if (progressContext != null) {
            // A dialog is reused only if an earlier request on this task left it undismissed.
            if (mWaitingDialog == null)
                mWaitingDialog = new MyProgressDialog(progressContext, progressContext.getString(R.string.wait));
            mWaitingDialog.setCanceledOnTouchOutside(false);
            mWaitingDialog.show();
        }
    }

    /**
     * 取消正在加载框
     */
    private void cancelWaitingDialog() {
        if (progressContext != null && mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            // Cleared so the next request builds its dialog from the current progressContext.
            mWaitingDialog = null;
        }
    }

}
