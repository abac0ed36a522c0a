/*
 * Checks the input and runs the screen's three network tasks: request an SMS code, register, or
 * reset the password. Each task field doubles as an in-flight guard, since a new request starts
 * only while it is null and both callbacks clear it again. A successful code request starts a
 * 60-step countdown on the handler that reports each tick to the view, and a successful
 * registration saves the returned user's account data through loginModel before the view finishes.
 * Every path reports to the view through getView, so a view must be attached whenever they run.
 */
package com.welvonor.funclassroom.ui.login.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BasePresenter;
import com.welvonor.funclassroom.databean.User;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.base.NetKeyConstant;
import com.welvonor.funclassroom.net.publictask.GetCodeTask;
import com.welvonor.funclassroom.tools.AppUtils;
import com.welvonor.funclassroom.tools.MatcherUtil;
import com.welvonor.funclassroom.tools.WeakHandler;
import com.welvonor.funclassroom.ui.login.login.LoginModelImpl;
import com.welvonor.funclassroom.ui.login.login.LoginModelInterface;

public class RegisterPresenter extends BasePresenter<RegisterViewInterface> {

    /**
     * Non-null while a request is in flight; each task's callbacks set its field back to null.
     */
    private GetCodeTask mGetCodeTask = null;
    private RegisterTask mRegisterTask = null;
    private FindPasswordTask mFindPasswordTask = null;
    /**
     * Message codes for the handler: GLIDE_TIME carries the remaining seconds in arg1,
     * GLIDE_END_TIME ends the countdown.
     */
    private static final int GLIDE_TIME = 1;
    private static final int GLIDE_END_TIME = 2;
    private static final int WAIT_TIME = 60;
    /**
     * Stores the account, uid, avatar and tokens after a successful registration.
     */
    private LoginModelInterface loginModel = new LoginModelImpl();

    /**
     * Countdown loop: each GLIDE_TIME message shows the value, then posts the value minus one a
     * second later; from 60 the view shows 60 down to 0, about 61 ticks, and 0 sends
     * GLIDE_END_TIME.
     */
    private WeakHandler weakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GLIDE_TIME:
                    int timeShow = msg.arg1;
                    getView().showGlideTime(timeShow);
                    // Zero ends the loop, and any negative start value would end it at once after
                    // one display.
                    if (timeShow <= 0) {
                        weakHandler.sendEmptyMessage(GLIDE_END_TIME);
                    } else {
                        timeShow -= 1;
                        Message message = new Message();
                        message.what = GLIDE_TIME;
                        message.arg1 = timeShow;
                        weakHandler.sendMessageDelayed(message, 1000);
                    }
                    break;
                case GLIDE_END_TIME:
                    getView().endGlideTime();
                    break;
            }
            // Returning true marks each message as handled by this callback.
            return true;
        }
    });

    public void getCode(Context context, String mobile, boolean isRegister) {
        // A tap while a code request is pending does nothing, not even validation.
        if (mGetCodeTask == null) {
            if (!mobileCheck(context, mobile)) {
                return;
            }
            mGetCodeTask = new GetCodeTask(new ITaskFinishListener() {
                @Override
                public void onSuccess(String taskName, Object object) {
                    mGetCodeTask = null;
                    getCodeSuccessResult(object);
                }

                @Override
                public void onFail(String taskName, CError error) {
                    mGetCodeTask = null;
                }
            }, mobile, isRegister ? NetKeyConstant.TYPE_VALUE_REGISTER : NetKeyConstant.TYPE_VALUE_FIND_PASSWORD);

            // Only the code request gets a progress context here; the register and reset tasks are
            // started without one.
            mGetCodeTask.setProgressContext(context);
            mGetCodeTask.request();
        }
    }

    public void register(Context context, String mobile, String code, String password) {
        if (mRegisterTask == null) {
            if (!inputCheck(context, mobile, code, password)) {
                return;
            }
            mRegisterTask = new RegisterTask(new ITaskFinishListener() {
                @Override
                public void onSuccess(String taskName, Object object) {
                    mRegisterTask = null;
                    registerSuccessResult(object);
                }

                @Override
                public void onFail(String taskName, CError error) {
                    mRegisterTask = null;
                }
            }, mobile, code, password, AppUtils.getDeviceId(context));

            mRegisterTask.request();
        }
    }

    public void findPassword(Context context, String mobile, String code, String password) {
        if (mFindPasswordTask == null) {
            if (!inputCheck(context, mobile, code, password)) {
                return;
            }
            mFindPasswordTask = new FindPasswordTask(new ITaskFinishListener() {
                @Override
                public void onSuccess(String taskName, Object object) {
                    mFindPasswordTask = null;
                    findPasswordSuccessResult(object);
                }

                @Override
                public void onFail(String taskName, CError error) {
                    mFindPasswordTask = null;
                }
            }, mobile, code, password, AppUtils.getDeviceId(context));

            mFindPasswordTask.request();
        }
    }

    public void cancelTimeGlide() {
        // Only GLIDE_TIME is removed; a GLIDE_END_TIME already queued will still run.
        weakHandler.removeMessages(GLIDE_TIME);
    }

    private void getCodeSuccessResult(Object object) {
        Message message = new Message();
        message.what = GLIDE_TIME;
        // The countdown starts only after the server confirms the code was sent, so a failed
        // request leaves the label usable.
        message.arg1 = WAIT_TIME;
        weakHandler.sendMessage(message);
        getView().getCodeSuccess();
    }

    private void registerSuccessResult(Object object) {
        // Only a User result is saved and closes the screen; any other result leaves the screen
        // open with no message.
        if (object != null && object instanceof User) {
            User user = (User) object;
            if (user != null) {
                loginModel.saveAccount(user.getMobile());
                loginModel.saveUid(user.getUid());
                loginModel.saveAvatar(user.getAvatar());
                loginModel.saveToken(user.getAuth_token());
                loginModel.saveRefreshToken(user.getRefresh_token());
                // Stops the countdown before the view finishes.
                weakHandler.removeMessages(GLIDE_TIME);
                getView().registerSuccess();
            }
        }
    }

    private void findPasswordSuccessResult(Object object) {
        getView().resetPsdSuccess();
    }

    /**
     * Checks run in order (empty, exactly 11 characters, then MatcherUtil's pattern) and only the
     * first failure is shown, e.g. "1380013" has 7 characters and gets the length message without
     * reaching the pattern check.
     */
    private boolean mobileCheck(Context context, String mobile) {
        boolean cancel = false;
        if (TextUtils.isEmpty(mobile)) {
            getView().showErrorMobile(context.getString(R.string.error_field_required));
            cancel = true;
        } else if (mobile.length() != 11) {
            getView().showErrorMobile(context.getString(R.string.mobile_not_long_enough));
            cancel = true;
        } else if (!MatcherUtil.isMobileValid(mobile)) {
            getView().showErrorMobile(context.getString(R.string.error_invalid_mobile));
            cancel = true;
        }

        if (cancel) {
            getView().requestFocusMobile();
            return false;
        }

        return true;
    }

    /**
     * Fields are checked mobile, code, password, and the first bad field gets both the toast and
     * the focus.
     */
    private boolean inputCheck(Context context, String mobile, String code, String password) {
        if (!mobileCheck(context, mobile)) {
            return false;
        }

        if (!isCodeValid(code)) {
            getView().showErrorCode(context.getString(R.string.error_invalid_code));
            getView().requestFocusCode();
            return false;
        }

        if (!isPasswordValid(password)) {
            getView().showErrorPsd(context.getString(R.string.error_invalid_password));
            getView().requestFocusPsd();
            return false;
        }

        return true;
    }

    /**
     * Only the length is checked: "123" fails, "1234" passes, and letters are accepted too.
     */
    private boolean isCodeValid(String code) {
        return code != null && code.length() >= 4;
    }

    /**
     * Six characters is the minimum, e.g. "abc12" fails and "abc123" passes, with no other rule.
     */
    private boolean isPasswordValid(String password) {
        return password != null && password.length() >= 6;
    }
}
