/*
 * Refreshes the access token with the refresh token stored in preferences, keeping at most one
 * refresh request in flight per instance. A non-null getTokenTask marks a request as running, and
 * both callbacks clear it first so a later getToken call can start a new one. On success the new
 * auth token goes into the application object, and the auth token, refresh token and end time go
 * into preferences. On failure a logout dialog shows the error description.
 */
package com.welvonor.funclassroom.net.base;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.databean.Token;
import com.welvonor.funclassroom.net.publictask.GetTokenTask;
import com.welvonor.funclassroom.tools.PrefsUtils;
import com.welvonor.funclassroom.view.LogoutDialogHelper;

public class GetTokenByRefreshToken {
    private static GetTokenByRefreshToken getTokenByRefreshToken = null;
    private GetTokenTask getTokenTask = null;

    private GetTokenByRefreshToken() {
    }

    public static GetTokenByRefreshToken getInstance() {
        // Lazy creation on first call; every later call returns the same instance, so the
        // in-flight guard is shared app-wide.
        if (getTokenByRefreshToken == null) {
            getTokenByRefreshToken = new GetTokenByRefreshToken();
        }
        return getTokenByRefreshToken;
    }

    /**
     * 方法名：  getToken
     * 方法描述： 获取AccessToken
     */
    public void getToken() {
        // While a request is pending, further calls return at once without queuing another
        // refresh.
        if (getTokenTask == null) {
            // The refresh token is read from preferences here, when the task is built, not when
            // the response arrives.
            getTokenTask = new GetTokenTask(new ITaskFinishListener() {
                @Override
                public void onSuccess(String taskName, Object object) {
                    getTokenTask = null;
                    // instanceof is false for null, so a null or non-Token result saves nothing
                    // and shows no dialog.
                    if (object != null && object instanceof Token) {
                        Token token = (Token) object;
                        if (token != null) {
                            FunClassRoomApplication.getInstance().setAuthToken(token.getAuth_token());
                            PrefsUtils.getInstance().saveAccessToken(token.getAuth_token());
                            PrefsUtils.getInstance().saveRefreshToken(token.getRefresh_token());
                            PrefsUtils.getInstance().saveAccessTokenExpire(token.getEnd_time());
                        }
                    }
                }

                @Override
                public void onFail(String taskName, CError error) {
                    getTokenTask = null;
                    LogoutDialogHelper logoutDialogHelper = new LogoutDialogHelper();
                    logoutDialogHelper.showLogoutDialog(error.getErrorDes());
                }
            }, PrefsUtils.getInstance().getRefreshToken());
            // The field is assigned before request() runs, so any getToken call made during the
            // request sees it as non-null.
            getTokenTask.request();
        }
    }
}
