// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.juspush;

import android.content.Context;

/** Push through GCM: only a started/stopped flag. */
public final class Gcm {
    private static boolean sStarted;

    private Gcm() {
    }

    public static synchronized void start(Context context, String senderId) {
        sStarted = true;
    }

    public static synchronized void stop(Context context) {
        sStarted = false;
    }

    public static synchronized boolean isStarted() {
        return sStarted;
    }
}
