/*
 * FrameLayout base for custom views: every constructor chains to the three-argument one, which
 * inflates getLayoutId() as the only child and binds ButterKnife fields on this view. getActivity
 * unwraps the context chain to find the hosting Activity.
 */
package com.pelrivik.android.keepfile.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import io.reactivex.subjects.BehaviorSubject;

public abstract class BaseView extends FrameLayout {
    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BehaviorSubject.create();
        // getLayoutId and beforeSetContentView run inside the superclass constructor, before
        // subclass field initializers, so overrides must not depend on the subclass's own fields.
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    /**
     * Hook called right before inflation, still during construction.
     */
    protected void beforeSetContentView(){}

    private void setContentView(int layoutId) {
        beforeSetContentView();
        // With a null root, the layout's own root layout params are dropped, and addView gives it
        // FrameLayout's default MATCH_PARENT params.
        View layout = LayoutInflater.from(getContext()).inflate(layoutId, null);
        addView(layout);
        ButterKnife.bind(this, this);
    }

    /**
     * Walks getBaseContext() through nested ContextWrappers until it reaches an Activity, and
     * throws IllegalStateException if the chain ends without one.
     */
    protected Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }

        throw new IllegalStateException("The MediaRouteButton's Context is not an Activity.");
    }
}
