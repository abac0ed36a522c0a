/*
 * Binds ModifyNicknameActivity's input field by id; unbind clears it. The field is set in bind and
 * is unusable before it.
 */
package com.welvonor.funclassroom.ui.mine.profile.modifynickname;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.welvonor.funclassroom.R;

public class ModifyNicknameActivity$$ViewBinder<T extends ModifyNicknameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_input, "field 'etInput'");
    target.etInput = finder.castView(view, R.id.et_input, "field 'etInput'");
  }

  @Override public void unbind(T target) {
    target.etInput = null;
  }
}
