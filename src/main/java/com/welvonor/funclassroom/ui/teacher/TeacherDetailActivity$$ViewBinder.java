/*
 * Wires TeacherDetailActivity's six view fields to the views with matching IDs in its layout, and
 * clears them again on unbind.
 */
package com.welvonor.funclassroom.ui.teacher;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvonor.funclassroom.R;

public class TeacherDetailActivity$$ViewBinder<T extends com.welvonor.funclassroom.ui.teacher.TeacherDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a missing ID fails here instead of leaving a null
   * field. The quoted text names the field in that failure message, and castView converts the view
   * to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_head, "field 'ivHead'");
    target.ivHead = finder.castView(view, R.id.iv_head, "field 'ivHead'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.recycler_list, "field 'recyclerList'");
    target.recyclerList = finder.castView(view, R.id.recycler_list, "field 'recyclerList'");
    view = finder.findRequiredView(source, R.id.ll_empty, "field 'emptyView'");
    // The empty view is kept as a plain View, so it needs no cast.
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.refresh_layout, "field 'swipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    // Setting every field to null drops the activity's references to its views once they are
    // released.
    target.ivHead = null;
    target.tvName = null;
    target.recyclerList = null;
    target.emptyView = null;
    target.tvEmpty = null;
    target.swipeRefreshLayout = null;
  }
}
