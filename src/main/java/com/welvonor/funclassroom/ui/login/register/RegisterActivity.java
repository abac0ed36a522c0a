/*
 * One screen serves both registration and password reset, chosen by the "isRegister" extra, which
 * sets the title, the button text and which presenter call the button makes. Clicks pass the raw
 * text of the mobile, code and password fields to RegisterPresenter, which checks them and answers
 * through the RegisterViewInterface methods below: error toasts, focus moves, the resend countdown
 * on the get-code label, or a toast and finish on success. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy fills in the code field when a verification broadcast
 * arrives. Each button also logs an analytics event tagged with the current mode.
 */
package com.welvonor.funclassroom.ui.login.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseActivity;
import com.welvonor.funclassroom.tools.TitleBarView;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.tools.UmengAgentUtils;

public class RegisterActivity extends BaseActivity<RegisterViewInterface, RegisterPresenter> implements
        RegisterViewInterface, TitleBarView.OnTitleBarLeftRightClickListener {


    @Bind(R.id.et_mobile)
    EditText etMobile;
    @Bind(R.id.tv_get_code)
    TextView tvGetCode;
    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.et_password)
    EditText etPassword;
    @Bind(R.id.btn_register)
    Button btnRegister;

    /**
     * True for registration, false for password reset; set once by parseIntent before anything
     * reads it.
     */
    private boolean isRegister;

    private VerifiCodeBroadcast mVerifiCodeBroadcast;

    /**
     * Builds the intent that starts this screen in the given mode; callers should use it so the
     * extra key matches what parseIntent reads.
     */
    public static Intent createIntent(Context context, boolean isRegister) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("isRegister", isRegister);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding has to come after setContentView, because the generated binder looks the views
        // up in the inflated layout.
        ButterKnife.bind(this);

        parseIntent();
        TitleBarView titleBarView = new TitleBarView(this, this, isRegister ?
                getString(R.string.register) : getString(R.string.forgot_password), R
                .drawable.ic_back, getString(R.string.back),0, "");
        titleBarView.show();
        if (isRegister) {
            btnRegister.setText(R.string.register);
        } else {
            btnRegister.setText(R.string.sure);
        }

        // The receiver is registered at runtime for this one action, so codes are only filled in
        // while this activity exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welvonor.funclassroom.RECEIVER_VERIFICATION_SMS");
        mVerifiCodeBroadcast = new VerifiCodeBroadcast ();
        registerReceiver(mVerifiCodeBroadcast,filter);
    }

    private void parseIntent() {
        // With the extra missing the default is true, so a plain intent opens the registration
        // mode.
        isRegister = getIntent().getBooleanExtra("isRegister", true);
    }

    @OnClick(R.id.tv_get_code)
    public void getCode() {
        // No checks here; the presenter validates the mobile number and also ignores the tap while
        // a code request is pending.
        mPresenter.getCode(this, etMobile.getText().toString(), isRegister);
        UmengAgentUtils.event(this, "RegisterActivity_" + (isRegister ? "register" : "findpassword") +
                "_button_getcode");
    }

    @OnClick(R.id.btn_register)
    public void register() {
        // The mode picks the endpoint: register creates an account, findPassword resets the
        // password with the same three inputs.
        if (isRegister) {
            mPresenter.register(this, etMobile.getText().toString(), etCode.getText().toString(), etPassword.getText
                    ().toString());
        } else {
            mPresenter.findPassword(this, etMobile.getText().toString(), etCode.getText().toString(), etPassword
                    .getText
                            ().toString());
        }
        UmengAgentUtils.event(this, "RegisterActivity_" + (isRegister ? "register" : "findpassword") +
                "_button_confirm");

    }


    @Override
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    public void onLeftClick() {
        // Back in the title bar only closes the screen; onDestroy then stops the countdown and the
        // receiver.
        finish();
        UmengAgentUtils.event(this, "RegisterActivity_" + (isRegister ? "register" : "findpassword") + "_button_back");
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void showErrorMobile(CharSequence errorMobile) {
        ToastUtils.show(this, errorMobile.toString());
    }

    @Override
    public void showErrorCode(CharSequence errorCode) {
        ToastUtils.show(this, errorCode.toString());
    }

    @Override
    public void showErrorPsd(CharSequence errorPsd) {
        ToastUtils.show(this, errorPsd.toString());
    }

    @Override
    public void requestFocusMobile() {
        etMobile.requestFocus();
    }

    @Override
    public void requestFocusCode() {
        etCode.requestFocus();
    }

    @Override
    public void requestFocusPsd() {
        etPassword.requestFocus();
    }

    /**
     * Called once per countdown tick; the label is disabled so no new code can be requested, e.g.
     * time 60 shows the sent text followed by "(60)".
     */
    @Override
    public void showGlideTime(int time) {
        tvGetCode.setEnabled(false);
        tvGetCode.setText(getString(R.string.text_send_code_success) + "(" + time + ")");
        tvGetCode.setTextColor(getResources().getColor(R.color.grey_text));
    }

    /**
     * Ends the countdown by enabling the label again and restoring its normal text and green
     * color.
     */
    @Override
    public void endGlideTime() {
        tvGetCode.setEnabled(true);
        tvGetCode.setText(getString(R.string.text_get_code));
        tvGetCode.setTextColor(getResources().getColor(R.color.green));
    }

    @Override
    public void getCodeSuccess() {
        ToastUtils.show(this, R.string.toast_getcode_success);
    }

    @Override
    public void registerSuccess() {
        // Closing the screen after the toast returns the user to whatever screen started this one.
        ToastUtils.show(this, R.string.toast_register_success);
        finish();
    }

    @Override
    public void resetPsdSuccess() {
        ToastUtils.show(this, R.string.toast_find_password_success);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued countdown ticks so the handler stops driving this view once it is
        // destroyed.
        mPresenter.cancelTimeGlide();
        // Guarding with a null check and clearing the field keeps unregisterReceiver from running
        // twice, which would throw for a receiver that is no longer registered.
        if (mVerifiCodeBroadcast != null){
            unregisterReceiver(mVerifiCodeBroadcast);
            mVerifiCodeBroadcast = null;
        }
    }

    /**
     * A non-static inner class, so onReceive can write straight into this activity's etCode field.
     */
    class VerifiCodeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.welvonor.funclassroom.RECEIVER_VERIFICATION_SMS")) {
                // The code arrives in the "VERIFICODE" string extra and replaces whatever the user
                // has typed.
                String verifiCode = intent.getStringExtra("VERIFICODE");
                // 自动填入验证码
                etCode.setText(verifiCode);
            }
        }
    }
}
