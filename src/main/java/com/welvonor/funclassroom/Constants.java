/*
 * Holds app-wide broadcast action strings and a cache path; the image cache directory is built
 * once, at class load, from the external storage root plus the app-name folder and "/image".
 */
package com.welvonor.funclassroom;

import android.os.Environment;

public class Constants {
    public static final String ACTION_LOGIN_SUCCESS = "com.welvonor.funclassroom.LOGIN_SUCCESS";
    public static final String ACTION_RECEIVER_VERIFICATION_SMS = "com.welvonor.funclassroom.RECEIVER_VERIFICATION_SMS";
    private static final String APPLICATION_NAME = "funClass";
    private static final String PACKAGE_NAME = "com.welvonor.funclassroom";
    private static final String APP_CACHE_BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APPLICATION_NAME;
    public static final String APP_IMAGE_CACHE_DIR = APP_CACHE_BASE_DIR + "/image";
}
