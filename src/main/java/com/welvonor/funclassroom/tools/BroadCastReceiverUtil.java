/*
 * Sends and receives broadcasts inside the app process through LocalBroadcastManager. The
 * sendBroadcast overloads build an Intent from an action and an optional string extra.
 * registerBroadcastReceiver wraps an OnReceiveBroadcast in a new receiver that listens for every
 * given action and returns it; the caller keeps that receiver to unregister it later.
 */
package com.welvonor.funclassroom.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播：发送和注册都通过 LocalBroadcastManager
 */
public class BroadCastReceiverUtil {

    public interface OnReceiveBroadcast {
        void onReceive(Context context, Intent intent);
    }

    public static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, new Intent(action));
    }

    public static void sendBroadcast(Context context, String action, String key, String value) {
        sendBroadcast(context, new Intent(action).putExtra(key, value));
    }

    public static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static BroadcastReceiver registerBroadcastReceiver(Context context, String[] actions, final OnReceiveBroadcast onReceiveBroadcast) {
        // Each call creates a fresh receiver, so registering the same callback twice delivers each
        // broadcast twice until both receivers are unregistered.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceiveBroadcast.onReceive(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The returned receiver is the only handle that unRegisterBroadcastReceiver can remove.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return receiver;
    }

    public static void unRegisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
