/*
 * Base DialogFragment whose subclasses supply a layout id and three init hooks, plus onKey from
 * the key-listener interface. onCreate applies DialogTheme and reports the class name as a screen
 * to the analytics helpers. onCreateView inflates and binds the layout with ButterKnife, and
 * onViewCreated then runs initView, initData and initListeners in that order. Each lifecycle
 * callback pushes the matching FragmentEvent into a BehaviorSubject. Showing goes through show(),
 * which removes and re-adds the fragment with state loss allowed.
 */
package com.pelrivik.android.keepfile.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cylerix.android.keepfile.R;
import com.blankj.utilcode.util.BarUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrivik.android.base.ActivityManager;
import com.pelrivik.android.base.utils.FacebookUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.statistics.UpEventUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.BehaviorSubject;

public abstract class BaseDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Holds the latest FragmentEvent; as a BehaviorSubject it replays the most recent event to
     * each new subscriber.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Set in onCreateView and released in onDetach, after DESTROY_VIEW and DESTROY have been
     * emitted.
     */
    Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    protected abstract void initData();

    protected abstract void initListeners();

    /**
     * Does nothing when there is no top activity or it is not an AppCompatActivity, because only
     * that type exposes the support FragmentManager.
     */
    public void showInTopActivity() {
        Activity activity = ActivityManager.getInstance().getTopActivity();
        if (activity instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
            showIn(fragmentManager);
        }
    }

    public void showIn(FragmentManager fragmentManager) {
        // Shows the dialog under an empty tag.
        show(fragmentManager, "");
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Removing this fragment first means showing an instance that is already added does not
        // fail as a duplicate add. commitAllowingStateLoss lets both transactions run even after
        // the host saved its state, at the cost of their being lost on restore.
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog itself is built.
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
        UpEventUtil.uploadIggEvent(getClass().getName());
        FacebookUtil.logEvent(getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getClass().getSimpleName(), null);
        L.logDebug("Upload Screen: ----- " + getClass().getSimpleName() + " -----");
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a non-null container, this two-argument inflate attaches the layout to it and
        // returns the container.
        View view = inflater.inflate(getLayoutId(), container);
        unbinder = ButterKnife.bind(this, view);
        // Routes the dialog's key events to this fragment; onKey is left to subclasses.
        getDialog().setOnKeyListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
        // unbinder comes from onCreateView; nulling it after unbind drops the bound view
        // references.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events for entering a state are sent after super and events for leaving one before
        // super, so subscribers see each state only while it holds.
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses getDialog(), which the dialog lifecycle has created by onStart, to give the dialog
        // window dark status-bar icons.
        BarUtils.setStatusBarLightMode(getDialog().getWindow(), true);

        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        // The hooks run once the view exists: bound views are usable in initData, and listeners
        // are attached last.
        initView(view);
        initData();
        initListeners();
    }
}
