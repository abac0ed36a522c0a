/*
 * Static entry point for document collaboration: init, start and stop hand off to the
 * JusDocManager singleton, while requestToStart and requestToStop, callable from this package,
 * pass requests outward to a single registered Callback.
 */
package com.cyvabex.cloud.jusdoc;

import android.content.Context;

import java.lang.ref.WeakReference;

public class JusDoc {

    /**
     * Held weakly, so registering does not keep the listener alive; once it is collected, requests
     * are silently dropped.
     */
    private static WeakReference<Callback> sCallback;

    public static void setCallback(Callback callback) {
        // Passing null clears the registration.
        sCallback = callback == null ? null : new WeakReference<>(callback);
    }

    public static void init(Context context) {
        JusDocManager.getInstance().init(context);
    }

    public static void start(final String currentDocId) {
        JusDocManager.getInstance().startDocActivity(currentDocId);
    }

    public static void stop() {
        JusDocManager.getInstance().stopDocActivity();
    }

    protected static void requestToStart(String currentDocId) {
        Callback callback = getCallback();
        if(callback != null) {
            callback.requestToStart(currentDocId);
        }
    }

    protected static void requestToStop() {
        Callback callback = getCallback();
        if(callback != null) {
            callback.requestToStop();
        }
    }

    private static Callback getCallback() {
        return sCallback == null ? null : sCallback.get();
    }

    public interface Callback {

        /**
         * 要求开始文档协作，callback中请接管处理
         * @param currentDocId
         */
        void requestToStart(String currentDocId);

        /**
         * 要求停止文档协作，callback中请接管处理
         */
        void requestToStop();

    }
}
