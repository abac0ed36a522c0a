/*
 * Holds the view attached by the base classes. getView returns null until attachView has been
 * called.
 */
package com.welvonor.funclassroom.base;

/**
 * Presenter 基类，持有界面
 */
public class BasePresenter<V> {
    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }
}
