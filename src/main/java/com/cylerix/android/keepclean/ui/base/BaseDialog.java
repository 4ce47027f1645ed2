/*
 * Base dialog fragment that inflates a layout chosen by the subclass, binds its views with
 * ButterKnife and feeds every lifecycle event into a BehaviorSubject, so that bindToLifecycle can
 * end Rx streams at the matching event. Once the view exists it calls initData, initViews and
 * initEvents in that order, and the dialog sends key events to this class as its OnKeyListener.
 * show first removes this fragment, then adds it again, and commits both steps allowing state
 * loss.
 */
package com.cylerix.android.keepclean.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cylerix.android.keepclean.statistics.UpEventUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.utils.L;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.subjects.BehaviorSubject;

/**
 * 项目中用到的Dialog的基类
 */
public abstract class BaseDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    Unbinder unbinder;
    /**
     * A BehaviorSubject replays its latest event, so a stream bound late still sees the current
     * lifecycle stage.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    public void reportEvent(String value) {
        UpEventUtil.uploadEvent(value, this.getContext());
    }

    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // A stream composed with this transformer ends at the event that pairs with the latest
        // event seen when it subscribes; for example, subscribing after RESUME ends the stream at
        // PAUSE.
        return RxLifecycleAndroid.bindFragment(this.lifecycleSubject);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses the Activity overload of onAttach and emits ATTACH after the base call.
        this.lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style must be set before the dialog is built.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
        L.logDebug("Upload Screen: ----- " + this.getClass().getSimpleName() + " -----");
        this.lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutId(), container);
        unbinder = ButterKnife.bind(this, view);
        // Makes this fragment the dialog's key listener, so key presses reach the subclass's
        // onKey.
        this.getDialog().setOnKeyListener(this);
        return view;
    }

    protected abstract int getLayoutId();

    @Override
    public void onDestroy() {
        // Teardown events are emitted before the base call, while setup events (START, RESUME)
        // come after it, so bound streams stop while the fragment is still whole.
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        this.lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
        // unbinder is only set once onCreateView has run.
        if (this.unbinder != null) {
            this.unbinder.unbind();
            this.unbinder = null;
        }
    }

    @Override
    public void onPause() {
        this.lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        this.lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        // All three hooks run after CREATE_VIEW has been emitted, and initData comes first, so
        // initViews can use data prepared there.
        this.initData();
        this.initViews(view);
        this.initEvents();
    }

    protected abstract void initData();

    protected abstract void initViews(View view);

    protected abstract void initEvents();

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        if (fragmentManager != null) {
            // Removing first means that a repeated show of the same instance re-adds it rather
            // than adding it twice. A null manager does nothing.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }

    }

    public void showDialog(FragmentManager fragmentManager) {
        // Shows with an empty tag.
        this.show(fragmentManager, "");
    }
}
