/*
 * Turns the system headset-plug broadcast into a single boolean callback. start registers this
 * receiver on the application context, and onReceive forwards each matching broadcast to the
 * Callback most recently passed to setCallback. A broadcast that arrives while no callback is set
 * is dropped.
 */
package com.cyvabex.cloud.jusmeeting.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 耳机插拔监听
 */
public class MtcHeadsetPlugReceiver extends BroadcastReceiver {

    public interface Callback {
        /**
         * @param isHeadsetOn 耳机是否插入
         */
        void mtcHeadsetStateChanged(boolean isHeadsetOn);
    }

    private Callback mCallback;

    public MtcHeadsetPlugReceiver() {
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Registered on the application context, so it lives as long as the process.
     */
    public void start(Context context) {
        context.getApplicationContext().registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action check ignores any other intent delivered here. A broadcast without a state
        // extra falls back to 0 and so reports the headset as unplugged.
        if (mCallback != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // state: 0 拔出, 1 插入
            mCallback.mtcHeadsetStateChanged(intent.getIntExtra("state", 0) == 1);
        }
    }
}
