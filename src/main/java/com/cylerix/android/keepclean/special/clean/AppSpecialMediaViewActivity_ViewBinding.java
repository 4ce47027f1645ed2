/*
 * Binds the activity's view fields and its click handler to views found under the given source
 * view, and clears them again in unbind. Five clickable views each get a DebouncingOnClickListener
 * that forwards to target.onClick. Their references are kept in fields so that unbind can remove
 * the listeners. The constructor needs the layout to be inflated, because every lookup is
 * required, and unbind may run only once: a second call throws IllegalStateException.
 */
package com.cylerix.android.keepclean.special.clean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class AppSpecialMediaViewActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which is how a repeated unbind is detected.
     */
    private AppSpecialMediaViewActivity target;

    /**
     * These are held only so unbind can detach their click listeners.
     */
    private View viewBtnSave;
    private View viewBtnSend;
    private View viewFuncBtn;
    private View viewBtnDelete;
    private View viewBtnBottomDel;

    @UiThread
    public AppSpecialMediaViewActivity_ViewBinding(AppSpecialMediaViewActivity target, View source) {
        this.target = target;

        View view;
        // ivPhoto is looked up through the imported app R, every other id through the fully
        // qualified one; both are the same class.
        target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.image, "field 'ivPhoto'", ImageView.class);
        // Each button is fetched once as a plain View and then cast, so the same reference is
        // assigned to the field and also given the click listener.
        view = Utils.findRequiredView(source, com.cylerix.android.keepfile.R.id.btn_save,
                "field 'tvBtnSave' and method 'onClick'");
        target.tvBtnSave = Utils.castView(view, com.cylerix.android.keepfile.R.id.btn_save, "field 'tvBtnSave'",
                TextView.class);
        viewBtnSave = view;
        // DebouncingOnClickListener filters repeated clicks before they reach onClick, which then
        // applies its own isFastClick check as well.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.cylerix.android.keepfile.R.id.btn_send,
                "field 'tvBtnSend' and method 'onClick'");
        target.tvBtnSend = Utils.castView(view, com.cylerix.android.keepfile.R.id.btn_send, "field 'tvBtnSend'",
                TextView.class);
        viewBtnSend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.cylerix.android.keepfile.R.id.funcBtn,
                "field 'ivVideoFunc' and method 'onClick'");
        target.ivVideoFunc = Utils.castView(view, com.cylerix.android.keepfile.R.id.funcBtn, "field 'ivVideoFunc'",
                ImageView.class);
        viewFuncBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.cylerix.android.keepfile.R.id.btn_delete,
                "field 'mBtnDelete' and method 'onClick'");
        target.mBtnDelete = Utils.castView(view, com.cylerix.android.keepfile.R.id.btn_delete, "field 'mBtnDelete'",
                TextView.class);
        viewBtnDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.videoTime = Utils.findRequiredViewAsType(source, com.cylerix.android.keepfile.R.id.progressTime, "field 'videoTime'",
                TextView.class);
        target.videoTimeTotal = Utils.findRequiredViewAsType(source, com.cylerix.android.keepfile.R.id.progressTimeTotal,
                "field 'videoTimeTotal'", TextView.class);
        // The two bars are bound as plain View because the activity only changes their visibility
        // and background.
        target.lyBottom = Utils.findRequiredView(source, com.cylerix.android.keepfile.R.id.bottom_bar, "field 'lyBottom'");
        target.bottomDelBar = Utils.findRequiredView(source, com.cylerix.android.keepfile.R.id.bottomDelBar,
                "field 'bottomDelBar'");
        target.tvDecs = Utils.findRequiredViewAsType(source, com.cylerix.android.keepfile.R.id.tvDecs, "field 'tvDecs'",
                TextView.class);
        // btnBottomDel has no field; only its listener is bound, and onClick recognises it by its
        // id.
        view = Utils.findRequiredView(source, com.cylerix.android.keepfile.R.id.btnBottomDel, "method 'onClick'");
        viewBtnBottomDel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the fields on target be cleared after this.target has been set to
        // null.
        AppSpecialMediaViewActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing these fields drops the activity's references to the views.
        target.ivPhoto = null;
        target.tvBtnSave = null;
        target.tvBtnSend = null;
        target.ivVideoFunc = null;
        target.mBtnDelete = null;
        target.videoTime = null;
        target.videoTimeTotal = null;
        target.lyBottom = null;
        target.bottomDelBar = null;
        target.tvDecs = null;

        // Removing the listeners breaks each view's link back to the activity through the
        // forwarding click handlers.
        viewBtnSave.setOnClickListener(null);
        viewBtnSave = null;
        viewBtnSend.setOnClickListener(null);
        viewBtnSend = null;
        viewFuncBtn.setOnClickListener(null);
        viewFuncBtn = null;
        viewBtnDelete.setOnClickListener(null);
        viewBtnDelete = null;
        viewBtnBottomDel.setOnClickListener(null);
        viewBtnBottomDel = null;
    }
}
