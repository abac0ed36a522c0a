/*
 * Sends the user back to sign-in when the session ends: it wipes the stored auth token, pauses
 * push delivery, stops the cloud service, then shows a one-button dialog whose confirm opens the
 * login screen. Nothing happens when the login screen is already on top or a dialog from an
 * earlier call is still showing, which keeps repeated calls from stacking dialogs.
 */
package com.welvonor.funclassroom.view;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.cyvabex.JusCloudService;
import com.welvonor.funclassroom.tools.PrefsUtils;
import com.welvonor.funclassroom.tools.SystemUtils;
import com.welvonor.funclassroom.ui.login.login.LoginActivity;

public class LogoutDialogHelper {
    /**
     * Kept between calls so the showing check can see the dialog from an earlier call.
     */
    private SimpleDialog mLoginDialog;

    public void showLogoutDialog(final String title) {
        boolean isTopLogin = SystemUtils.isTopActivity(LoginActivity.class.getName(), FunClassRoomApplication.getInstance().getApplicationContext());
        if (!isTopLogin && ((mLoginDialog == null || !mLoginDialog.isShowing()))) {
            FunClassRoomApplication.getInstance().setAuthToken("");
            PrefsUtils.getInstance().saveAccessToken("");
            JPushInterface.onPause(FunClassRoomApplication.getInstance());
            FunClassRoomApplication.getInstance().currentActivity().stopService(new Intent(FunClassRoomApplication.getInstance().currentActivity(), JusCloudService.class));

            // Only building and showing the dialog is posted to the UI thread; the token, push and
            // service steps above run on the caller's thread.
            FunClassRoomApplication.getInstance().currentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mLoginDialog = new SimpleDialog(FunClassRoomApplication.getInstance().currentActivity(), title,
                            FunClassRoomApplication.getInstance().getString(R.string.sure), new SimpleDialog.OnButtonClick() {

                        @Override
                        public void onPosBtnClick() {
                            Intent intent = LoginActivity.createIntent(FunClassRoomApplication.getInstance()
                                    .getApplicationContext());
                            // The extra is set to true for the login screen to read; NEW_TASK lets
                            // the start work with an intent built from the application context.
                            intent.putExtra("isFromMain", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            FunClassRoomApplication.getInstance().currentActivity().startActivity(intent);
                        }

                        @Override
                        public void onNegBtnClick() {
                        }

                    });
                    mLoginDialog.show();
                }

            });

        }
    }
}
