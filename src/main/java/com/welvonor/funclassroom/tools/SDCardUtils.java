/*
 * Reports whether external storage is currently mounted by comparing Environment's state string
 * with MEDIA_MOUNTED.
 */
package com.welvonor.funclassroom.tools;

import android.os.Environment;

public class SDCardUtils {

    public static boolean existSDCard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

}
