package com.pelrivik.android.base;

import android.os.Bundle;
import android.view.View;

/**
 * Steps RxBaseFragment runs from onViewCreated, in this order. Empty by default, so a fragment
 * overrides only the steps it needs and may call super.
 */
public interface IBaseFragment {

    default void initView(View rootView, Bundle savedInstanceState) {
    }

    default void initData() {
    }

    default void initListener() {
    }
}
