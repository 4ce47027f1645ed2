package com.pelrivik.android.base;

/**
 * Implemented by the host activity of RxBaseFragment, which tells it which fragment is shown.
 */
public interface BackHandledInterface {

    /**
     * Called from a fragment's onResume; the resumed fragment becomes the selected one.
     */
    void setSelectedFragment(RxBaseFragment selectedFragment);

    /**
     * Called when the fragment detaches, so the host drops its reference to it.
     */
    void clear();
}
