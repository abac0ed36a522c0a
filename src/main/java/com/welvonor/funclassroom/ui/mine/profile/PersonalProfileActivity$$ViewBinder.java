/*
 * Binds PersonalProfileActivity's avatar and nickname views and both row click handlers by
 * resource id. bind must run before the activity touches these fields. unbind clears only the two
 * view fields and leaves the click listeners on the views.
 */
package com.welvonor.funclassroom.ui.mine.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welvonor.funclassroom.R;

public class PersonalProfileActivity$$ViewBinder<T extends PersonalProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks the id, so a layout
    // change without matching ids breaks binding at startup.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tvNickname'");
    target.tvNickname = finder.castView(view, R.id.tv_nickname, "field 'tvNickname'");
    view = finder.findRequiredView(source, R.id.rl_avatar, "method 'avatarLineClick'");
    // ButterKnife's debouncing listener drops extra clicks until it is re-enabled on the next
    // main-thread pass, so a double tap opens the picker dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.avatarLineClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_nickname, "method 'nicknameLineClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nicknameLineClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.ivAvatar = null;
    target.tvNickname = null;
  }
}
