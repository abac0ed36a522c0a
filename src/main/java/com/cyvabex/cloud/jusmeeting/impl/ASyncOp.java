/*
 * Wraps a native operation whose outcome arrives as a local broadcast. The constructor registers
 * one receiver for the success action and one for the failure action. Whichever fires first calls
 * onResult, which unregisters both receivers and hands the result to the listener. Subclasses
 * start their operation in their own constructor after super(). They may call onResult directly
 * when the start call fails at once, and mResult carries the value a success reports.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/** 一些异步方法的封装 */
public class ASyncOp {
    /**
     * Callback fired once per operation: result is 0 on failure, otherwise the value held in mResult
     * when the success broadcast arrived.
     */
    public interface Listener {
        void onResult(int result, Intent intent);
    }

    protected ASyncOp(final Listener listener, final String ok, final String failed) {
        mListener = listener;
        mOk = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Success reports mResult as it stands when the broadcast arrives: 1 unless a
                // subclass overwrote it.
                onResult(mResult, intent);
            }
        };
        mFailed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onResult(0, intent);
            }
        };

        // Registration happens during construction, so JusMeetingDelegateImpl.appContext must
        // already be set before any subclass is created.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(JusMeetingDelegateImpl.appContext);
        broadcastManager.registerReceiver(mOk, new IntentFilter(ok));
        broadcastManager.registerReceiver(mFailed, new IntentFilter(failed));
    }

    protected void onResult(int result, Intent intent) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(JusMeetingDelegateImpl.appContext);
        if (mOk != null) {
            broadcastManager.unregisterReceiver(mOk);
        }
        if (mFailed != null) {
            broadcastManager.unregisterReceiver(mFailed);
        }
        // Clearing the receivers and the listener makes any later call to onResult do nothing, so
        // the listener hears at most one outcome.
        mOk = mFailed = null;

        if (mListener != null) {
            mListener.onResult(result, intent);
        }
        mListener = null;
    }

    /**
     * Defaults to 1 so that a subclass that never sets it still reports a nonzero success value.
     */
    protected int mResult = 1;
    private Listener mListener;
    private BroadcastReceiver mOk, mFailed;
}
