/*
 * Validates a new nickname, sends it with ModifyProfileTask, and on success spreads it across the
 * app. Only one request can run at a time: the task field stays set until a callback clears it.
 * After a success the name is written to preferences and the application cache. The view is then
 * told to return the result, and a "broadcast_update_nickname" broadcast goes out for other
 * screens.
 */
package com.welvonor.funclassroom.ui.mine.profile.modifynickname;

import android.content.Context;
import android.text.TextUtils;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BasePresenter;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.tools.BroadCastReceiverUtil;
import com.welvonor.funclassroom.tools.PrefsUtils;
import com.welvonor.funclassroom.tools.StringUtil;
import com.welvonor.funclassroom.tools.ToastUtils;

public class ModifyNicknamePresenter extends BasePresenter<ModifyNicknameViewInterface> {

    /**
     * Non-null exactly while a request is in flight; both callbacks reset it.
     */
    private ModifyProfileTask modifyNicknameTask;
    /**
     * Holds the submitted name so the success path can use it; the server's response object is not
     * read for it.
     */
    private String mNewNickname;

    //修改昵称
    public void modifyNickname(final Context context, String nickname) {
        // Short-circuit order means a tap during a pending request is ignored silently, without
        // validation toasts.
        if (modifyNicknameTask == null && checkInput(context, nickname)) {
            mNewNickname = nickname;
            modifyNicknameTask = new ModifyProfileTask(new ITaskFinishListener() {
                @Override
                public void onSuccess(String taskName, Object object) {
                    modifyNicknameTask = null;
                    checkSuccessResult(context, object);
                }

                @Override
                public void onFail(String taskName, CError error) {
                    // Failure only frees the slot for another attempt; this presenter shows no
                    // error.
                    modifyNicknameTask = null;
                }
            }, nickname, "", ModifyProfileTask.MODIFY_TYPE_NAME);
            modifyNicknameTask.setProgressContext(context);
            modifyNicknameTask.request();
        }
    }

    private void checkSuccessResult(Context context, Object object) {
        //首先check额成功之后 存储的数据
        PrefsUtils.getInstance().saveNickname(mNewNickname);
        //更新当前的缓存user
        FunClassRoomApplication.getInstance().setNickName(mNewNickname);
        //显示view
        getView().modifySuccess(mNewNickname);

        //发送昵称更新广播
        BroadCastReceiverUtil.sendBroadcast(context, "broadcast_update_nickname", "broadcast_key_nickname", mNewNickname);
    }

    /**
     * Rules are checked in order and only the first failure shows a toast. Empty, then special
     * characters, then more than 14 bytes as counted by StringUtil: 14 passes and 15 fails.
     */
    private boolean checkInput(Context context, String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(context, R.string.toast_nickname_can_not_be_null);
        } else if (StringUtil.containsSpecialChar(nickname)) {
            ToastUtils.show(context, R.string.nickname_can_not_compile_special_char);
        } else if (StringUtil.getByteLength(nickname) > 14) {
            ToastUtils.show(context, R.string.char_more_then_fourteen_byte);
        } else {
            return true;
        }
        return false;
    }
}
