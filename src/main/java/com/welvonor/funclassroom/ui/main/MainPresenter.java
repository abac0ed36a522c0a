/*
 * Drives the main screen's start and exit. beforeStart stores the intent's login flag and requests
 * the latest version info. While a request is in flight, the task is held in a field so repeated
 * calls start no second request, and both callbacks clear it. On success, a server version code
 * above the installed one is passed to the view's hasNewVersion, with the forced flag true when
 * keyupdate is 1. showIfExitDialog toggles one lazily built exit dialog whose confirm button calls
 * the application's appExit.
 */
package com.welvonor.funclassroom.ui.main;

import android.content.Context;
import android.content.Intent;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BasePresenter;
import com.welvonor.funclassroom.databean.Version;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.publictask.GetUpyunSignTask;
import com.welvonor.funclassroom.net.publictask.GetVersionTask;
import com.welvonor.funclassroom.tools.AppUtils;
import com.welvonor.funclassroom.view.SimpleDialog;

public class MainPresenter extends BasePresenter<MainViewInterface> {
    /**
     * Set from the launching intent's "login" extra, false when the extra is absent.
     */
    private boolean isLogin = false;
    private GetVersionTask getVersionTask = null;
    private GetUpyunSignTask getUpyunSignTask = null;
    /**
     * Built on the first Back press with that call's context and reused for every later press.
     */
    private SimpleDialog mSimpleDialog = null;

    public void beforeStart(Intent intent, final Context context) {
        isLogin = intent.getBooleanExtra("login",false);
        getNewVersion(context);
    }

    /**
     * The first press shows the dialog; a press while it is showing dismisses it.
     */
    public void showIfExitDialog(Context context) {
        if (mSimpleDialog == null) {
            initDialog(context);
        }
        if (mSimpleDialog.isShowing()) {
            mSimpleDialog.dismiss();
        } else {
            mSimpleDialog.show();
        }
    }

    private void getNewVersion(final Context context) {
        // A non-null task means a request is still pending, so the call is ignored.
        if (getVersionTask == null) {
            getVersionTask = new GetVersionTask(new ITaskFinishListener() {
                @Override
                public void onSuccess(String taskName, Object object) {
                    getVersionTask = null;
                    checkSuccessResult(object, context);
                }

                @Override
                public void onFail(String taskName, CError result) {
                    getVersionTask = null;
                }
            });
            getVersionTask.request();
        }
    }

    /**
     * 检查返回的版本信息，有新版本时通知界面
     *
     * @param object
     */
    private void checkSuccessResult(Object object, Context context) {
        if (object != null && object instanceof Version) {
            Version versionInfo = (Version) object;
            // Example: installed code 12 and server code 13 notifies the view; 13 against 13 does
            // nothing. Results that are null or not a Version are ignored as well.
            if (AppUtils.getAppVersionCode(context) < versionInfo.getVersioncode()) {
                getView().hasNewVersion(versionInfo.getKeyupdate() == 1, versionInfo.getInfo(), versionInfo.getDownload());
            }
        }
    }

    private void initDialog(final Context context) {
        mSimpleDialog = new SimpleDialog(context,
                context.getString(R.string.title_dialog_sure_to_exit),
                context.getString(R.string.cancel),
                context.getString(R.string.sure), new SimpleDialog.OnButtonClick() {
            @Override
            public void onNegBtnClick() {

            }

            @Override
            public void onPosBtnClick() {
                FunClassRoomApplication.getInstance().appExit();
            }
        });
    }
}
