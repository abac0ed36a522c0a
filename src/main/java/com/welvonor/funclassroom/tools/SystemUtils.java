/*
 * Compares the fully qualified class name of the activity FunClassRoomApplication last saw resumed
 * with className. It returns false when no activity is tracked.
 */
package com.welvonor.funclassroom.tools;

import android.app.Activity;
import android.content.Context;

import com.welvonor.funclassroom.FunClassRoomApplication;

public class SystemUtils {

    /**
     * 指定的 Activity 是否在最前
     */
    public static boolean isTopActivity(String className, Context context) {
        Activity top = FunClassRoomApplication.getInstance().currentActivity();
        return top != null && top.getClass().getName().equals(className);
    }
}
