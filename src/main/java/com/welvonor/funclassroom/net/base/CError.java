/*
 * Carries an error code and description to ITaskFinishListener.onFail, and lists the codes in use.
 * Server status codes 10017 to 10023 are matched by BaseTask's session handling. Local codes 10,
 * 11 and 12 are created by BaseTask for an empty reply, an unparsable reply and a transport
 * failure.
 */
package com.welvonor.funclassroom.net.base;

/**
 * 网络请求错误码相关，错误描述相关
 */
public class CError {

    // HTTP 请求错误码
    public final static int HTTP_NOT_LOGIN = 10017;     //用户未登录
    /**
     * Same value as BaseTask's token-failed code; it leads to a token refresh rather than the
     * logout dialog.
     */
    public final static int HTTP_ERROR_TOKEN_EXPIRE = 10018;     //session失效
    public final static int HTTP_ERROR_HAS_LOGOUT = 10019;     //用户已经登出
    public final static int HTTP_OTHER_DEVICE_LOGIN = 10020;     //账号在其他地方登录
    public final static int HTTP_TOKEN_TIMEOUT = 10021;     //Token过期
    public final static int HTTP_TOKEN_NOT_EXIST = 10022;     //Token不存在
    public final static int HTTP_TOKEN_NOT_MATCH = 10023;     //UID与Token不匹配
    /**
     * Used by BaseTask.onFailure for every transport error, whatever the underlying HTTP
     * exception.
     */
    public final static int HTTP_REQUEST_FAIL = 12;
    public final static String HTTP_REQUEST_FAIL_DES = "Failed to connect to server";

    //其他
    public final static int RESPONSE_IS_NULL = 10;
    public final static String RESPONSE_IS_NULL_DES = "Server address is empty";
    public final static int RESPONSE_PARSE_RESPONSE_FAIL = 11;
    public final static String RESPONSE_PARSE_RESPONSE_FAIL_DES = "Resolution server returns data failed";

    public static final int AV_ERROR_KEY_EXPIRED = -8;
    public static final int AV_ERROR_KEY_INVALID = -12;

    private int mErrorCode;
    private String mErrorDes;

    /**
     * Leaves the code at 0 and the description null until the setters are called.
     */
    public CError() {
    }

    public CError(int errCode, String errDes) {
        mErrorCode = errCode;
        mErrorDes = errDes;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorDes() {
        return mErrorDes;
    }

    public void setErrorDes(String errorDes) {
        this.mErrorDes = errorDes;
    }

}
