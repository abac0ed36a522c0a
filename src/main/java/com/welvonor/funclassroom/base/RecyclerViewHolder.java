/*
 * Generic holder that caches child views by id and can route their clicks to a shared listener
 * supplied by the adapter.
 */
package com.welvonor.funclassroom.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 通用 ViewHolder，缓存查找过的子 View
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View.OnClickListener viewClickListener;

    public RecyclerViewHolder(View itemView, View.OnClickListener viewClickListener) {
        super(itemView);
        this.viewClickListener = viewClickListener;
    }

    /**
     * @param clickable true 时点击交给 OnViewClickListener，数据为该 View 的 tag
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id, boolean clickable) {
        View view = views.get(id);
        // The first call for an id runs findViewById; later calls reuse the cached view.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // With clickable false, any listener already set on the view stays in place.
        if (clickable) {
            view.setOnClickListener(viewClickListener);
        }
        return (V) view;
    }
}
