/*
 * A BaseDialog that shows the location request layout with a confirm button and a close icon. The
 * close icon dismisses the dialog, while the confirm button runs whatever listener the caller set.
 */
package com.cylerix.android.keepclean.weather.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseDialog;

@SuppressLint("ValidFragment")
public class WeatherLocationDialog extends BaseDialog {

    private Button confirmButton;
    private ImageView closeButton;
    private View.OnClickListener confirmListener;

    /**
     * Must be called before initData runs, since initData hands the field's current value to the
     * button; returns this for chaining.
     */
    public WeatherLocationDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_location_request;
    }

    @Override
    protected void initView(View view) {
        confirmButton = (Button) view.findViewById(R.id.btn_to);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
    }

    @Override
    protected void initData() {
        confirmButton.setOnClickListener(confirmListener);
        closeButton.setOnClickListener(v -> this.dismiss());
    }

    @Override
    protected void initListener() {

    }

    /**
     * Returning false leaves key events, including back, to the default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
