/*
 * Binds the view with id android.R.id.tabhost into the activity's tabhost field, failing if the
 * layout lacks it, and clears that field again on unbind.
 */
package com.welvonor.funclassroom.ui.main;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.tabhost, "field 'tabhost'");
    target.tabhost = finder.castView(view, android.R.id.tabhost, "field 'tabhost'");
  }

  @Override
  public void unbind(T target) {
    target.tabhost = null;
  }
}
