package com.pelrivik.android.base;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Presenter base. The view is held weakly so the presenter does not keep a closed screen alive.
 * viewRef and mView refer to the same view (subclasses use either name).
 */
public abstract class BasePresenter<V> {

    protected Context mContext;
    protected WeakReference<V> viewRef;
    protected WeakReference<V> mView;

    public BasePresenter(Context context, V view) {
        this.mContext = context;
        this.viewRef = new WeakReference<>(view);
        this.mView = viewRef;
    }
}
