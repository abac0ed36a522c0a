/*
 * Stand-in for the JPush Android client (not served by Maven Central). A push service can't be
 * had here: this keeps whether push is stopped, which is all the app reads back.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean pushStopped;
    private static boolean paused;

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static void onPause(Context context) {
        paused = true;
    }
}
