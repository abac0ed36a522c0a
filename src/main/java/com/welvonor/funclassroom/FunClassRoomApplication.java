/*
 * Sets up process-wide state when the app starts. It reads the saved login fields from PrefsUtils
 * into memory, starts JPush and stores its registration id, initialises the meeting SDK through
 * CyvabexInitHelper, and registers a connectivity receiver. It also keeps a list of live
 * activities through lifecycle callbacks, ordered so the most recently resumed one is last;
 * currentActivity and appExit read that list. getInstance returns null until onCreate has run.
 */
package com.welvonor.funclassroom;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.welvonor.funclassroom.cyvabex.CyvabexInitHelper;
import com.welvonor.funclassroom.tools.NetStateReceiver;
import com.welvonor.funclassroom.tools.PrefsUtils;

import java.util.LinkedList;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：保存登录用户信息，并记录打开的 Activity
 */
public class FunClassRoomApplication extends Application {
    private static FunClassRoomApplication instance;
    public static boolean jusCloudLogin = false;
    /**
     * Activities are added on create, moved to the end on resume and removed on destroy.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();
    private int uid;
    private String authToken;
    private String nickname;
    private String avatar;
    // JusDoc 只弱引用回调，这里保留强引用
    private CyvabexInitHelper cyvabexInitHelper;

    public static FunClassRoomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The cached copies are only read here at startup; the setters below change memory only
        // and never write back to PrefsUtils.
        PrefsUtils prefs = PrefsUtils.getInstance();
        uid = prefs.getLoginUID();
        authToken = prefs.getAccessToken();
        nickname = prefs.getNickname();
        avatar = prefs.getAvatar();
        JPushInterface.init(this);
        prefs.saveJPushRegisterId(JPushInterface.getRegistrationID(this));
        cyvabexInitHelper = new CyvabexInitHelper();
        cyvabexInitHelper.init(this);
        // The receiver is registered on the application itself and is never unregistered in this
        // class, so it stays active for the life of the process.
        registerReceiver(new NetStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                // 最近显示的 Activity 放在末尾
                activities.remove(activity);
                activities.add(activity);
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        });
    }

    @Override
    public void onTerminate() {
        CyvabexInitHelper.terminate();
        super.onTerminate();
    }

    public Activity currentActivity() {
        // Returns the activity resumed most recently, or null when none is tracked.
        return activities.isEmpty() ? null : activities.getLast();
    }

    public void appExit() {
        // The loop runs over a copy, so a removal from the list during iteration cannot break it.
        for (Activity activity : new LinkedList<>(activities)) {
            activity.finish();
        }
        // The list is cleared at once, so currentActivity returns null before the destroy
        // callbacks arrive; their later remove calls find nothing.
        activities.clear();
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
