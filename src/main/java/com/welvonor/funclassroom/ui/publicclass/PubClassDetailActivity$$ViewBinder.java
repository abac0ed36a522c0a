/*
 * Wires the detail page's five views into the activity's fields and clears them again. bind looks
 * up each id through the ButterKnife finder and casts the view into the matching field. unbind
 * nulls those same five fields, so after teardown the activity keeps no reference to the views.
 */
package com.welvonor.funclassroom.ui.publicclass;

import android.view.View;

import butterknife.ButterKnife;

import com.welvonor.funclassroom.R;

public class PubClassDetailActivity$$ViewBinder<T extends PubClassDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout; the field description is only
    // used in that error message.
    view = finder.findRequiredView(source, R.id.tv_pubclass_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_pubclass_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_pubclass_time, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.tv_pubclass_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.tv_pubclass_number, "field 'mTvNumber'");
    target.mTvNumber = finder.castView(view, R.id.tv_pubclass_number, "field 'mTvNumber'");
    view = finder.findRequiredView(source, R.id.tv_pubclass_intro, "field 'mTvIntro'");
    target.mTvIntro = finder.castView(view, R.id.tv_pubclass_intro, "field 'mTvIntro'");
    view = finder.findRequiredView(source, R.id.btn_pubclass_sign_up, "field 'mBtnSignUp'");
    target.mBtnSignUp = finder.castView(view, R.id.btn_pubclass_sign_up, "field 'mBtnSignUp'");
  }

  @Override public void unbind(T target) {
    target.mTvTitle = null;
    target.mTvTime = null;
    target.mTvNumber = null;
    target.mTvIntro = null;
    target.mBtnSignUp = null;
  }
}
