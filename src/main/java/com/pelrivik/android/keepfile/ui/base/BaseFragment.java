/*
 * Base screen fragment on top of RxBaseFragment that hides the status bar and title bar when its
 * view is set up. On every resume it marks the app initialized, registers itself as the selected
 * fragment for back handling and reports its class name as a screen to the analytics helpers. Two
 * reportEvent overloads forward named events to UpEventUtil together with the host activity.
 */
package com.pelrivik.android.keepfile.ui.base;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBaseFragment;
import com.pelrivik.android.base.utils.FacebookUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.statistics.UpEventUtil;

public abstract class BaseFragment extends RxBaseFragment {

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        removeStatusBar();
        titleBarView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not only the first one.
        BaseApp.isInitialized = true;
        UpEventUtil.uploadIggEvent(getClass().getName());
        // Each resume replaces the selected fragment, so the most recently resumed fragment is the
        // one registered.
        backHandledInterface.setSelectedFragment(this);
        //Facebook
        FacebookUtil.logEvent(getClass().getSimpleName());
        //FireBase
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getClass().getSimpleName(), null);
        L.logDebug("Upload Screen: ----- " + getClass().getSimpleName() + " -----");

    }

    /**
     * Uploads a single named event with the host activity.
     */
    public void reportEvent(String eventName) {
        UpEventUtil.uploadEvent(eventName, getActivity());
    }

    /**
     * Uploads a sub-behavior event under eventName, with the host activity.
     */
    public void reportEvent(String eventName, String event) {
        UpEventUtil.uploadSubBehaviorEvent(eventName, event, getActivity());
    }
}
