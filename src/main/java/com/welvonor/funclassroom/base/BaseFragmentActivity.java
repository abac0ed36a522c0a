/*
 * Base FragmentActivity that builds its presenter in onCreate and attaches itself as the view. The
 * cast to V is unchecked, so the subclass must implement V as well.
 */
package com.welvonor.funclassroom.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity 基类，在 onCreate 中创建并绑定 Presenter
 */
public abstract class BaseFragmentActivity<V, P extends BasePresenter<V>> extends FragmentActivity {
    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
    }

    protected abstract P createPresenter();
}
