/*
 * Login screen that either forwards straight to the main screen or collects a mobile number and
 * password for LoginPresenter. On every resume the presenter checks the cached credentials. A
 * stored token goes on to the main screen as logged in. Without one, the screen goes on as a
 * guest, unless it was opened with isFromMain, in which case it stays up for input. A login or a
 * cached token also starts the cloud service, registers the push id, resumes push and broadcasts a
 * login event before leaving.
 */
package com.welvonor.funclassroom.ui.login.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseActivity;
import com.welvonor.funclassroom.cyvabex.JusCloudService;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.publictask.GetJpushTask;
import com.welvonor.funclassroom.tools.AppUtils;
import com.welvonor.funclassroom.tools.BroadCastReceiverUtil;
import com.welvonor.funclassroom.tools.LogUtils;
import com.welvonor.funclassroom.tools.NetworkUtil;
import com.welvonor.funclassroom.tools.PrefsUtils;
import com.welvonor.funclassroom.tools.TitleBarView;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.tools.UmengAgentUtils;
import com.welvonor.funclassroom.ui.login.register.RegisterActivity;
import com.welvonor.funclassroom.ui.main.MainActivity;

public class LoginActivity extends BaseActivity<LoginViewInterface, LoginPresenter> implements LoginViewInterface, TitleBarView.OnTitleBarLeftRightClickListener {
    private static final String TAG = "LoginActivity";
    @Bind({R.id.et_mobile})
    EditText mEtMobile;
    @Bind({R.id.et_password})
    EditText mEtPassword;
    /**
     * Read from the intent extra in onCreate. When true, the screen may open outside a task root,
     * the guest path leaves it open, and toMain finishes without starting MainActivity.
     */
    boolean isFromMain = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate .. in ..");
        this.isFromMain = getIntent().getBooleanExtra("isFromMain", false);
        // When launched inside an existing task without isFromMain, the activity finishes at once
        // with no layout. Finishing in onCreate skips onResume, so the unbound fields are never
        // touched.
        if (isTaskRoot() || this.isFromMain) {
            setContentView(R.layout.activity_login);
            ButterKnife.bind(LoginActivity.this);
            new TitleBarView(this, this, getString(R.string.login), R.drawable.ic_back, getResources().getString(R.string.back), 0, "").show();
            this.mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Accepts only the custom login action id or IME_NULL, the id sent for a
                    // hardware Enter; returning false for any other action leaves it to default
                    // handling.
                    if (id != R.id.login && id != EditorInfo.IME_NULL) {
                        return false;
                    }
                    LoginActivity.this.presenterLogin();
                    return true;
                }
            });
            return;
        }
        finish();
    }

    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a token saved while the user was elsewhere sends
        // them on to the main screen.
        this.mPresenter.loadLocalCache();
    }

    @OnClick({R.id.btn_sign_in})
    public void signIn() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            presenterLogin();
        } else {
            ToastUtils.show(this, R.string.network_unbale);
        }
        UmengAgentUtils.event(this, "LoginActivity_button_signin");
    }

    @OnClick({R.id.tv_register})
    public void register() {
        // The boolean selects the register flow here and the find-password flow in findPassword,
        // both handled by RegisterActivity.
        startActivity(RegisterActivity.createIntent(this, true));
        UmengAgentUtils.event(this, "LoginActivity_button_register");
    }

    @OnClick({R.id.tv_forgot_psd})
    public void findPassword() {
        startActivity(RegisterActivity.createIntent(this, false));
        UmengAgentUtils.event(this, "LoginActivity_button_findpassword");
    }

    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    private void presenterLogin() {
        this.mPresenter.login(this, this.mEtMobile.getText().toString(), this.mEtPassword.getText().toString());
    }

    public void onLeftClick() {
        finish();
        UmengAgentUtils.event(this, "LoginActivity_button_back");
    }

    public void onRightClick() {
    }

    public void showErrorMobile(CharSequence errorMobile) {
        ToastUtils.show(this, errorMobile.toString());
    }

    public void showErrorPsd(CharSequence errorPassword) {
        ToastUtils.show(this, errorPassword.toString());
    }

    public void requestFocus(boolean isPassword) {
        if (isPassword) {
            this.mEtPassword.requestFocus();
        } else {
            this.mEtMobile.requestFocus();
        }
    }

    public void fillMobileEt(String mobile) {
        this.mEtMobile.setText(mobile);
    }

    public void loginSuccess() {
        toMain(true);
    }

    public void getTokenSuccess() {
        toMain(true);
    }

    /**
     * With isFromMain set nothing happens, which leaves the form up for the user to sign in.
     */
    public void guestLogin() {
        if (!this.isFromMain) {
            toMain(false);
        }
    }

    private void toMain(boolean isLogged) {
        if (isLogged) {
            // The service and push registration start before the broadcast; setJPushRegistId reads
            // the uid that the presenter has already stored in the application instance.
            startService(new Intent(this, JusCloudService.class));
            setJPushRegistId();
            if (JPushInterface.isPushStopped(FunClassRoomApplication.getInstance())) {
                JPushInterface.resumePush(FunClassRoomApplication.getInstance());
            }
            BroadCastReceiverUtil.sendBroadcast(this, "com.welvonor.funclassroom.LOGIN_SUCCESS");
        }
        if (!this.isFromMain) {
            // FLAG_ACTIVITY_CLEAR_TOP is applied with setFlags, which replaces any other flags,
            // and it clears activities above an existing MainActivity; isLogged is passed along to
            // it.
            startActivity(MainActivity.createIntent(this, isLogged).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }

    private void setJPushRegistId() {
        String jPushRegisterId = PrefsUtils.getInstance().getJPushRegisterId();
        // Skipped when no push registration id is stored or the application uid is below 1; the
        // empty callbacks ignore the request's outcome.
        if (!TextUtils.isEmpty(jPushRegisterId) && FunClassRoomApplication.getInstance().getUid() >= 1) {
            new GetJpushTask(new ITaskFinishListener() {
                public void onSuccess(String taskName, Object object) {
                }

                public void onFail(String taskName, CError error) {
                }
            }, jPushRegisterId, AppUtils.getDeviceId(FunClassRoomApplication.getInstance())).request();
        }
    }
}
