/*
 * Thin wrappers over android.util.Log that pass a tag and message through only when the
 * compile-time DEBUG flag is set; with DEBUG false, every call does nothing.
 */
package com.welvonor.funclassroom.tools;

import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class LogUtils {

    /**
     * Because this is a static final constant, a false value lets the compiler drop each guarded
     * Log call entirely.
     */
    public static final boolean DEBUG = false;
    public static final String LOG_TAG = "funclass";

    public static void d(String tag,String desc){
        if(DEBUG) {
            android.util.Log.d(tag, desc);
        }
    }
    public static void v(String tag,String desc){
        if(DEBUG) {
            android.util.Log.v(tag, desc);
        }
    }
    public static void w(String tag,String desc){
        if(DEBUG)
            android.util.Log.w(tag, desc);
    }
    public static void i(String tag,String desc){
        if(DEBUG)
            android.util.Log.i(tag, desc);
    }
    public static void e(String tag,String desc){
        if(DEBUG) {
            android.util.Log.e(tag, desc);
        }
    }
    /**
     * Uses the same gate as the two-argument form, but also passes the throwable so its stack
     * trace is logged.
     */
    public static void e(String tag,String desc,Throwable e){
        if(DEBUG) {
            android.util.Log.e(tag, desc, e);
        }
    }

    private static boolean logJson(String desc){
        try {
            JSONObject jsonObject = new JSONObject(desc);
            if(jsonObject != null) {
                Logger.json(desc);
                return true;
            }
        } catch(Exception e){
            return false;
        }
        return false;
    }

}
