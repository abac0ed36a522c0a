// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.lemon;

import android.util.Log;

public final class MtcUtil {
    private MtcUtil() {
    }

    /** Writes an info line to the Android log. */
    public static void Mtc_AnyLogInfoStr(String tag, String info) {
        Log.i(tag, String.valueOf(info));
    }
}
