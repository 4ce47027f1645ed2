/*
 * A DialogFragment template whose lifecycle drives the subclass hooks: onCreate picks the style,
 * onCreateView inflates and binds the layout and makes this class the dialog's key listener,
 * onViewCreated calls the hooks once the bound fields exist, and onDestroyView releases the
 * binding. The unbinder field carries the binding from onCreateView to onDestroyView, and
 * subclasses must supply onKey, which this abstract class leaves open.
 */
package com.pelrivik.android.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the module's dialogs: inflates getLayoutId, binds the ButterKnife fields, routes key
 * events to onKey, then runs initView, initData and initListener.
 */
public abstract class BaseDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initListener();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so the style is in place before the dialog window is built.
        setStyle(STYLE_NORMAL, R.style.Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        getDialog().setOnKeyListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling it stops a second onDestroyView from unbinding again.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
