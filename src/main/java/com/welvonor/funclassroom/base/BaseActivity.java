/*
 * Base activity that creates its presenter in onCreate and attaches itself as the view. The cast
 * to V is unchecked, so the subclass must itself implement V.
 */
package com.welvonor.funclassroom.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity 基类，在 onCreate 中创建并绑定 Presenter
 */
public abstract class BaseActivity<V, P extends BasePresenter<V>> extends Activity {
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
