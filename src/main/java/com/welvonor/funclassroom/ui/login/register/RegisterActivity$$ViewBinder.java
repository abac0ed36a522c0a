/*
 * Connects RegisterActivity's five view fields to views in its layout and sends clicks on the
 * get-code label and on the confirm button to getCode and register. Each field is looked up by
 * resource id and cast to its declared type, and unbind sets the same fields back to null.
 */
package com.welvonor.funclassroom.ui.login.register;

import android.view.View;

import com.welvonor.funclassroom.R;

public class RegisterActivity$$ViewBinder<T extends com.welvonor.funclassroom.ui.login.register.RegisterActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description in its message when the layout has
    // no view with this id, so a renamed or removed id shows up at bind time rather than as a
    // later null.
    view = finder.findRequiredView(source, R.id.et_mobile, "field 'etMobile'");
    target.etMobile = finder.castView(view, R.id.et_mobile, "field 'etMobile'");
    view = finder.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'getCode'");
    target.tvGetCode = finder.castView(view, R.id.tv_get_code, "field 'tvGetCode'");
    // DebouncingOnClickListener drops a click that comes right after another, so a fast double tap
    // on the label does not call getCode twice in a row.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.getCode();
        }
      });
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'register'");
    target.btnRegister = finder.castView(view, R.id.btn_register, "field 'btnRegister'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.register();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Clearing every bound field drops the activity's references to the views.
    target.etMobile = null;
    target.tvGetCode = null;
    target.etCode = null;
    target.etPassword = null;
    target.btnRegister = null;
  }
}
