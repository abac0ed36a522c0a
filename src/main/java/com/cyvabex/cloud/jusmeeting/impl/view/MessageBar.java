package com.cyvabex.cloud.jusmeeting.impl.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.funclassroom.R;

/**
 * 消息提醒的吐司
 */

public class MessageBar {
    /**
     * One Toast shared by all calls, so a new message replaces the text of the current one instead
     * of stacking toasts. It is built with the application context, so it keeps no screen alive.
     */
    private static Toast sToast;

    public static void showMessageBar(Context context, String str) {
        // Passing -1 selects the default top, full-width placement.
        showMessageBar(context, str, -1);
    }

    public static void showMessageBar(Context context, int resId) {
        showMessageBar(context, resId, -1);
    }

    public static void showMessageBar(Context context, int resId, int gravity) {
        Resources resources = context.getResources();
        String str = resources.getString(resId);
        showMessageBar(context, str, gravity);
    }

    /**
     * Null context or an empty or null string shows nothing.
     */
    public static void showMessageBar(Context context, String str, int gravity) {
        if (context == null || TextUtils.isEmpty(str)) {
            return;
        }

        // The custom layout and long duration are set only once, at first use; later calls reuse
        // them.
        if (sToast == null) {
            sToast = new Toast(context.getApplicationContext());
            View toastView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.custom_toast, null);
            sToast.setView(toastView);
            sToast.setDuration(Toast.LENGTH_LONG);
        }

        if (gravity != -1) {
            sToast.setGravity(gravity, 0, 0);
        } else {
            sToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        }

        // The inflated layout must contain a TextView with this id, or tv is null and setText
        // throws.
        TextView tv = (TextView) sToast.getView().findViewById(android.support.design.R.id.text);
        tv.setText(str);

        sToast.show();
    }
}
