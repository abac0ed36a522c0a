// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.lemon;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.json.JSONObject;

/**
 * Plumbing of this stand-in, not part of the SDK's surface: the application context used to post
 * notifications and the signed-in account. LoginDelegate (another package) fills it in.
 */
public final class StandIn {
    private static final String TAG = "StandIn";
    /** Domain of every account uri: "[username:" + user + "@" + DOMAIN + "]". */
    static final String DOMAIN = "cyvabex.cloud";

    private static Context sContext;
    private static String sUser = "";
    private static Handler sMain;

    private StandIn() {
    }

    /** Keeps the application context that notifications are posted with (LoginDelegate.init). */
    public static synchronized void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }

    /** The signed-in user name (LoginDelegate), or null once nobody is signed in. */
    public static synchronized void setAccount(String user) {
        sUser = user == null ? "" : user;
    }

    static synchronized String user() {
        return sUser;
    }

    static String accountUri(String user) {
        return user == null || user.isEmpty() ? "" : "[username:" + user + "@" + DOMAIN + "]";
    }

    /** Posts a notification on the main looper: action = name, JSON under the extra "extra_info". */
    static void post(final String name, JSONObject info) {
        final String extra = info.toString();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = context();
                if (context == null) {
                    Log.w(TAG, "no context, dropped " + name);
                    return;
                }
                Intent intent = new Intent(name);
                intent.putExtra("extra_info", extra);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    static synchronized void runOnMain(Runnable runnable) {
        if (sMain == null) {
            sMain = new Handler(Looper.getMainLooper());
        }
        sMain.post(runnable);
    }

    private static synchronized Context context() {
        if (sContext == null) {
            // Nobody called LoginDelegate.init: fall back to the running application, if any.
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    sContext = (Context) app;
                }
            } catch (Exception e) {
                Log.w(TAG, "no application context", e);
            }
        }
        return sContext;
    }
}
