/*
 * Connects LoginActivity to its layout for ButterKnife. bind looks up the mobile and password
 * fields and the three clickable views in the given source, and unbind clears the two field
 * references. Each clickable view gets a DebouncingOnClickListener subclass that forwards to one
 * activity method, so rapid repeated taps are collapsed.
 */
package com.welvonor.funclassroom.ui.login.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welvonor.funclassroom.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {

    class SignInClickListener extends DebouncingOnClickListener {
        final LoginActivity target;

        SignInClickListener(LoginActivity loginActivity) {
            this.target = loginActivity;
        }

        public void doClick(View p0) {
            this.target.signIn();
        }
    }

    class RegisterClickListener extends DebouncingOnClickListener {
        final LoginActivity target;

        RegisterClickListener(LoginActivity loginActivity) {
            this.target = loginActivity;
        }

        public void doClick(View p0) {
            this.target.register();
        }
    }

    class FindPasswordClickListener extends DebouncingOnClickListener {
        final LoginActivity target;

        FindPasswordClickListener(LoginActivity loginActivity) {
            this.target = loginActivity;
        }

        public void doClick(View p0) {
            this.target.findPassword();
        }
    }

    /**
     * findRequiredView fails instead of returning null when an id is absent; the description
     * strings name the field or method for that case.
     */
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = finder.findRequiredView(source, R.id.et_mobile, "field 'mEtMobile'");
        target.mEtMobile = finder.castView(view, R.id.et_mobile, "field 'mEtMobile'");
        view = finder.findRequiredView(source, R.id.et_password, "field 'mEtPassword'");
        target.mEtPassword = finder.castView(view, R.id.et_password, "field 'mEtPassword'");
        ((View) finder.findRequiredView(source, R.id.btn_sign_in, "method 'signIn'")).setOnClickListener(new SignInClickListener(target));
        ((View) finder.findRequiredView(source, R.id.tv_register, "method 'register'")).setOnClickListener(new RegisterClickListener(target));
        ((View) finder.findRequiredView(source, R.id.tv_forgot_psd, "method 'findPassword'")).setOnClickListener(new FindPasswordClickListener(target));
    }

    /**
     * Only the two field references are cleared; the click listeners set in bind stay on their
     * views.
     */
    public void unbind(T target) {
        target.mEtMobile = null;
        target.mEtPassword = null;
    }
}
