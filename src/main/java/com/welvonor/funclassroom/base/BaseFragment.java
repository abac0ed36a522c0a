/*
 * Base support Fragment that builds its presenter in onCreate and attaches itself as the view. The
 * cast to V is unchecked, so the subclass must implement V.
 */
package com.welvonor.funclassroom.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类，在 onCreate 中创建并绑定 Presenter
 */
public abstract class BaseFragment<V, P extends BasePresenter<V>> extends Fragment {
    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
    }

    protected abstract P createPresenter();
}
