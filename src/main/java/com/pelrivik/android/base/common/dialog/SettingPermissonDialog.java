/*
 * An activity styled to look like a dialog, asking the user to open the app's permission settings.
 * It hides the base title bar, makes the root transparent and adds window flags so it can appear
 * over the lock screen and keep the screen on. initData copies any non-empty texts into the bound
 * views. The confirm button opens settings through PermissionsHelper and the cancel button runs an
 * optional listener; both then finish the activity.
 */
package com.pelrivik.android.base.common.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.pelrivik.android.base.R;
import com.pelrivik.android.base.RxBaseActivity;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.PermissionsHelper;

/**
 * Description: 设置权限弹框<br>
 */
public class SettingPermissonDialog extends RxBaseActivity {
    CancleListener cancleListener;
    String content;
    String confirmText;
    String cancelText;

    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.btn_cancel)
    Button mBtnCancle;
    @BindView(R.id.dialog_content)
    TextView mTxtContent;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // TextUtils.isEmpty is true for both null and "", so an unset field leaves the layout's
        // text in place.
        if (!TextUtils.isEmpty(content)) {
            mTxtContent.setText(content);
        }

        if (!TextUtils.isEmpty(confirmText)) {
            mBtnConfirm.setText(confirmText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            mBtnCancle.setText(cancelText);
        }
    }

    @Override
    protected void initListeners() {
        mBtnConfirm.setOnClickListener(view -> {
            if (CommonUtil.isFastDoubleClick()) return;

            // The reflection exceptions from openPermissionSettings are only printed, and the
            // activity finishes whether or not the settings opened.
            try {
                PermissionsHelper.openPermissionSettings(this);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            finish();
        });

        mBtnCancle.setOnClickListener(view -> {
            if (CommonUtil.isFastDoubleClick()) return;

            if (cancleListener != null) {
                cancleListener.onCancel(view);
            }
            finish();
        });
    }

    @Override
    protected void initOthers(Bundle savedInstanceState) {
        // rootLayout and titleBar come from RxBaseActivity. Making the first transparent and
        // hiding the second leaves only the dialog layout visible.
        rootLayout.setBackgroundResource(R.color.transparent);
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void beforeOnCreate() {
        super.beforeOnCreate();

        // These flags let the window show over the keyguard, turn the screen on and keep it on
        // while the activity is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_setting_permisson_layout;
    }

    public interface CancleListener {
        void onCancel(View view);
    }

}
