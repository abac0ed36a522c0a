/*
 * Listens for system broadcasts and, on a connectivity change, checks
 * NetworkUtil.isNetworkAvailable. It re-sends the result through BroadCastReceiverUtil as one of
 * two app-level actions, ACTION_NET_ENABLE or ACTION_NET_DISABLE. Other actions are only logged,
 * and only when LogUtils.DEBUG is on.
 */
package com.welvonor.funclassroom.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetStateReceiver extends BroadcastReceiver {

    private static final String TAG = "StateReceiver";
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String BOOT_COMPLETED ="android.intent.action.BOOT_COMPLETED";
    public static final String USER_PRESENT = "android.intent.action.USER_PRESENT";
    public static final String ACTION_NET_ENABLE = "action_net_enable";
    public static final String ACTION_NET_DISABLE = "action_net_disable";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG,"onReceive action:" + intent.getAction());
        // Only the connectivity action leads anywhere; any other action reaching this receiver
        // falls through after the debug log.
        if(intent.getAction().equals(CONNECTIVITY_CHANGE))
        {
            handleNetworkChange(context, intent);
            return;
        }
    }

    private void handleNetworkChange(Context context,Intent intent) {
        // Availability is read fresh on each broadcast instead of from intent extras.
        boolean available = NetworkUtil.isNetworkAvailable(context);
        if(available){
            if(intent.getAction().equals(CONNECTIVITY_CHANGE)) {
                BroadCastReceiverUtil.sendBroadcast(context,new Intent(ACTION_NET_ENABLE));
                LogUtils.d(TAG, "网络状态改变, 当前网络可用");

            }
        }else if(!available){
            if(intent.getAction().equals(CONNECTIVITY_CHANGE)) {
                BroadCastReceiverUtil.sendBroadcast(context,new Intent(ACTION_NET_DISABLE));
                LogUtils.d(TAG,"网络状态改变, 当前网络不可用");
            }
        }
    }

}
