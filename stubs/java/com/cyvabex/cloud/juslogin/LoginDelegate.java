// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.juslogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvabex.cloud.lemon.StandIn;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Sign-in to the meeting cloud. Every Callback call is posted on the main looper. login asks for
 * authorization (mtcAuthRequire); promptAuthCode with the app server's sign of that user and
 * nonce signs the user in (mtcLoginOk), an empty or wrong one fails (mtcLoginDidFail). The
 * signed-in user is what MtcUeDb answers.
 */
public final class LoginDelegate {
    private static Callback sCallback;
    private static String sPendingUser;
    private static String sPendingNonce;
    /** The secret the cloud shares with the app server (the server stand-in signs with it too). */
    private static final String APP_SERVER_SECRET = "standin-jus-secret";
    private static Handler sMain;

    /** Marks the application's init helper; declares nothing. */
    public interface InitStat {
    }

    public interface Callback {
        void mtcLoginOk();

        void mtcLoginDidFail();

        void mtcLogoutOk();

        void mtcLogouted();

        void mtcAuthRequire(String id, String nonce);
    }

    private LoginDelegate() {
    }

    /** Keeps the application context; 1 on success, 0 for a null context or an empty app key. */
    public static synchronized int init(Context context, String appKey) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            return 0;
        }
        StandIn.init(context);
        return 1;
    }

    /** Ends it: drops the callback, any pending login and the signed-in user. */
    public static synchronized void destroy() {
        sCallback = null;
        sPendingUser = null;
        sPendingNonce = null;
        StandIn.setAccount(null);
    }

    public static synchronized void setCallback(Callback callback) {
        sCallback = callback;
    }

    /** Starts a login for user; answers mtcAuthRequire(user, a fresh nonce). False for no user. */
    public static synchronized boolean login(final String user, String password, String server) {
        if (user == null || user.isEmpty()) {
            return false;
        }
        sPendingUser = user;
        final String nonce = UUID.randomUUID().toString();
        sPendingNonce = nonce;
        post(new Event() {
            @Override
            void deliver(Callback callback) {
                callback.mtcAuthRequire(user, nonce);
            }
        });
        return true;
    }

    /** Answers the pending login: the server's sign signs in (mtcLoginOk), "" or another code fails (mtcLoginDidFail). */
    public static synchronized void promptAuthCode(String code) {
        final String user = sPendingUser;
        if (user == null) {
            return;
        }
        sPendingUser = null;
        if (code != null && code.equals(sign(user + ":" + sPendingNonce + ":" + APP_SERVER_SECRET))) {
            StandIn.setAccount(user);
            post(new Event() {
                @Override
                void deliver(Callback callback) {
                    callback.mtcLoginOk();
                }
            });
        } else {
            post(new Event() {
                @Override
                void deliver(Callback callback) {
                    callback.mtcLoginDidFail();
                }
            });
        }
    }

    /** Signs out; answers mtcLogoutOk. */
    public static synchronized boolean logout() {
        sPendingUser = null;
        StandIn.setAccount(null);
        post(new Event() {
            @Override
            void deliver(Callback callback) {
                callback.mtcLogoutOk();
            }
        });
        return true;
    }

    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A callback call, made with whichever callback is set when it runs. */
    private abstract static class Event implements Runnable {
        abstract void deliver(Callback callback);

        @Override
        public void run() {
            Callback callback;
            synchronized (LoginDelegate.class) {
                callback = sCallback;
            }
            if (callback != null) {
                deliver(callback);
            }
        }
    }

    private static void post(Runnable event) {
        if (sMain == null) {
            sMain = new Handler(Looper.getMainLooper());
        }
        sMain.post(event);
    }
}
