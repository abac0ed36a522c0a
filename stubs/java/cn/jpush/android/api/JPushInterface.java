/*
 * Stand-in for the JPush Android client (not served by Maven Central). A push service can't be
 * had here: this keeps whether push is stopped, which is all the app reads back, and registers
 * this device with a registration id made from the device's ANDROID_ID, not a fixed string.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class JPushInterface {
    private static boolean pushStopped;
    private static boolean paused;
    private static String registrationId = "";

    /** Registers this device; a device without an ANDROID_ID stays unregistered. */
    public static void init(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // JPush assigns this id from its server later; this stub derives it locally during init.
        registrationId = deviceId == null ? ""
                : UUID.nameUUIDFromBytes((context.getPackageName() + "/" + deviceId).getBytes()).toString().replace("-", "");
    }

    /** The id this device registered under, or "" before it registered. */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }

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
