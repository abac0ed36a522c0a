/*
 * Drives the login screen. On resume it reads the cached account and token and tells the view
 * whether to go on logged in or as a guest. On submit it validates the input and sends a
 * LoginTask; on a User result it stores that user's fields through the model and then tells the
 * view. Only one login request runs at a time.
 */
package com.welvonor.funclassroom.ui.login.login;

import android.content.Context;
import android.text.TextUtils;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BasePresenter;
import com.welvonor.funclassroom.databean.User;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.tools.AppUtils;
import com.welvonor.funclassroom.tools.MatcherUtil;

public class LoginPresenter extends BasePresenter<LoginViewInterface> {
    /**
     * Set while a request is in flight and cleared in both callbacks; while it is set, login calls
     * are ignored, validation included.
     */
    private LoginTask mLoginTask = null;
    private LoginModelInterface loginModel = new LoginModelImpl();

    public void loadLocalCache() {
        String account = this.loginModel.getAccount();
        if (TextUtils.isEmpty(account)) {
            getView().guestLogin();
            return;
        }
        // The account fills the mobile field even when the token is missing, which leaves only the
        // password to type.
        getView().fillMobileEt(account);
        if (TextUtils.isEmpty(this.loginModel.getToken())) {
            getView().guestLogin();
        } else {
            getView().getTokenSuccess();
        }
    }

    public void login(Context context, String mobile, String password) {
        if (this.mLoginTask == null && loginCheck(context, mobile, password)) {
            String devicetoken = AppUtils.getDeviceId(context);
            // A null device id means no request is sent and no message is shown.
            if (devicetoken != null) {
                this.mLoginTask = new LoginTask(new ITaskFinishListener() {
                    public void onSuccess(String taskName, Object object) {
                        LoginPresenter.this.mLoginTask = null;
                        LoginPresenter.this.checkSuccessResult(object);
                    }

                    public void onFail(String taskName, CError error) {
                        LoginPresenter.this.mLoginTask = null;
                    }
                }, mobile, password, devicetoken);
                this.mLoginTask.setProgressContext(context);
                this.mLoginTask.request();
            }
        }
    }

    private void checkSuccessResult(Object object) {
        if (object != null && (object instanceof User)) {
            User user = (User) object;
            if (user != null) {
                // Every field is stored before loginSuccess, because the view's next step reads
                // the uid from the application instance.
                this.loginModel.saveAccount(user.getMobile());
                this.loginModel.saveUid(user.getUid());
                this.loginModel.saveNickname(user.getNickname());
                this.loginModel.saveAvatar(user.getAvatar());
                this.loginModel.saveToken(user.getAuth_token());
                this.loginModel.saveRefreshToken(user.getRefresh_token());
                getView().loginSuccess();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its message and focuses the
     * field at fault. The order is empty mobile, a length other than 11, a pattern MatcherUtil
     * rejects, empty password, then password length. For example, a 10-character mobile stops at
     * the length check and focus goes to the mobile field.
     */
    private boolean loginCheck(Context context, String mobile, String password) {
        if (TextUtils.isEmpty(mobile)) {
            getView().showErrorMobile(context.getString(R.string.mobile_field_required));
            getView().requestFocus(false);
            return false;
        } else if (mobile.length() != 11) {
            getView().showErrorMobile(context.getString(R.string.mobile_not_long_enough));
            getView().requestFocus(false);
            return false;
        } else if (!MatcherUtil.isMobileValid(mobile)) {
            getView().showErrorMobile(context.getString(R.string.error_invalid_mobile));
            getView().requestFocus(false);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            getView().showErrorPsd(context.getString(R.string.psd_field_required));
            getView().requestFocus(true);
            return false;
        } else if (isPasswordValid(password)) {
            return true;
        } else {
            getView().showErrorPsd(context.getString(R.string.error_invalid_password));
            getView().requestFocus(true);
            return false;
        }
    }

    private boolean isPasswordValid(String password) {
        // A 5-character password is rejected and a 6-character one accepted; no other rule is
        // applied.
        return password != null && password.length() >= 6;
    }
}
