/*
 * Keeps the current user's cloud account logged in for as long as this started service lives.
 * onCreate registers the service as the login callback and tries to log in. The SDK then reports
 * back through the mtc* methods, which set the shared FunClassRoomApplication.jusCloudLogin flag
 * and start or stop the two push services. A failed login logs out and schedules another attempt
 * after RELOGIN_DELAY, repeating until a login succeeds or the service is destroyed. When the SDK
 * asks for authentication, a signature is fetched from the app server using the given id and nonce
 * and passed back with promptAuthCode.
 */
package com.welvonor.funclassroom.cyvabex;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.JusCloudSign;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.publictask.GetJusCloudSign;
import com.welvonor.funclassroom.tools.LogUtils;
import com.cyvabex.cloud.juslogin.LoginDelegate;
import com.cyvabex.cloud.juspush.Gcm;
import com.cyvabex.cloud.juspush.MiPush;

/**
 * 处理登录justCloud逻辑
 */

public class JusCloudService extends Service implements LoginDelegate.Callback {
    private static final String TAG = "JusCloudService";
    /** 登录失败后等待多久再重新登录 (ms) */
    private static final long RELOGIN_DELAY = 10 * 1000;
    /**
     * Created on the thread that constructs the service, so the delayed retries run on that thread
     * too.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mRelogin = new Runnable() {
        @Override
        public void run() {
            loginJusCloud();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LoginDelegate.setCallback(this);
        loginJusCloud();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a retry still queued would log in again after the service is gone.
        mHandler.removeCallbacks(mRelogin);
        logoutJusCloud();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it, which runs onCreate and a fresh
        // login.
        return START_STICKY;
    }


    /**
     * 登录 justCloud
     */
    private void loginJusCloud() {

        int uid = FunClassRoomApplication.getInstance().getUid();
        String userName = null;
        // A uid of zero or less means there is no app user, so no login is tried and no retry is
        // scheduled.
        if(uid <= 0) {
            LogUtils.d(TAG,"login jusCloud username is null");
        } else {
            // Both credentials are derived from the uid: uid 42 gives user std_42 with password
            // 42.
            userName = "std_" + uid;
            String password = "" + uid;
            String server = Server.CYVABEX_SERVER;
            LogUtils.d(TAG, "loginJusCloud login..." + userName);

            // justCloud 未登录才去登录
            if(false == FunClassRoomApplication.jusCloudLogin) {
                if (LoginDelegate.login(userName,password,server)) {

                }
            }
        }
    }

    /**
     * 登出 justCloud
     */
    private void logoutJusCloud() {
        if (LoginDelegate.logout()) {
            Log.d(TAG, "logoutJusCloud  LoginDelegate.logout...");
        }
    }

    @Override
    public void mtcLoginOk() {
        Log.d(TAG, "mtcLoginOk ...");
        loginOk();
    }

    @Override
    public void mtcLoginDidFail() {
        Log.d(TAG, "mtcLoginDidFail ...");
        loginFailed();
    }

    @Override
    public void mtcLogoutOk() {
        Log.d(TAG, "mtcLogoutOk ...");
        logoutOk();
    }

    @Override
    public void mtcLogouted() {
        Log.d(TAG, "mtcLogouted ...");
        logouted();
    }

    @Override
    public void mtcAuthRequire(String id, String nonce) {
        Log.d(TAG,"mtcAuthRequire id and nonce " + id + " " + nonce);
        authRequire(id,nonce);
    }


    /**
     * 登录成功回调
     */
    private void loginOk() {
        FunClassRoomApplication.jusCloudLogin =true;
        MiPush.start(getApplicationContext(), getString(R.string.MiPush_AppId), getString(R.string.MiPush_AppKey));
        Gcm.start(getApplicationContext(), getString(R.string.gcm_sender_id));
    }

    /**
     * 登录失败回调：登出，稍后再登录
     */
    private void loginFailed() {
        FunClassRoomApplication.jusCloudLogin =false;
        logoutJusCloud();
        // The retry goes through loginJusCloud again, so it reads the uid afresh and still checks
        // the logged-in flag.
        mHandler.postDelayed(mRelogin, RELOGIN_DELAY);
    }

    /**
     * logoutOk and logouted do the same thing: clear the flag and stop both push services.
     */
    private void logoutOk() {
        FunClassRoomApplication.jusCloudLogin =false;
        MiPush.stop(getApplicationContext());
        Gcm.stop(getApplicationContext());
    }

    private void logouted() {
        FunClassRoomApplication.jusCloudLogin =false;
        MiPush.stop(getApplicationContext());
        Gcm.stop(getApplicationContext());
    }

    private void authRequire(final String id,final String nonce) {
        Log.d(TAG,"authRequire  id and nonce " + id + " " + nonce);

        new GetJusCloudSign(new ITaskFinishListener() {
            @Override
            public void onSuccess(String taskName, Object object) {
                // BaseTask can deliver a plain Result instead of the sign bean when data is
                // missing or fails to parse; that case falls through to the empty code.
                if(null != object && object instanceof JusCloudSign) {
                    JusCloudSign jusCloudSign = (JusCloudSign) object;
                    Log.d(TAG,"authRequire onSuccess and code received");

                    LoginDelegate.promptAuthCode(jusCloudSign.getCyvabex_tls());
                } else {
                    Log.d(TAG,"authRequire onSuccess but object = null");
                    LoginDelegate.promptAuthCode("");
                }
            }

            @Override
            public void onFail(String taskName, CError error) {

                Log.d(TAG,"authRequire onFail and error = " + error.getErrorDes());

                // On both failure paths an empty code is still passed back to the login layer.
                LoginDelegate.promptAuthCode("");
            }
        },id,nonce).request();
    }
}
