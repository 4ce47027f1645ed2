package com.pelrivik.android.base;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * View side of a presenter contract; RxAppCompatActivity and RxFragment already provide
 * bindToLifecycle.
 *
 * @param <P> the presenter type of the contract
 */
public interface IBaseView<P> {

    <T> LifecycleTransformer<T> bindToLifecycle();
}
