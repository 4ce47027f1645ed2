/*
 * Base page class that adds a coloured status-bar strip, locale wrapping, deferred resume
 * callbacks, statistics flushing and permission-denied dialogs on top of RxBaseActivity. During
 * title-bar setup the window is made to draw under the status bar, and a strip of status-bar
 * height is inserted as the first child of rootLayout, so setStatusBarColor paints that strip
 * instead of the window. isPaused is set in onPause and cleared in onResume, and it decides
 * whether runOnResume runs a callback at once or queues it in onResumeFuncList until the next
 * onResume. Granted permissions go on to onPermissionsGranted, and permanently denied ones bring
 * up a dialog that leads to the app's system settings page.
 */
package com.cylerix.android.keepclean.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.pelrivik.language.LocalManageUtil;
import com.cylerix.android.keepclean.statistics.UpEventUtil;
import com.cylerix.android.keepclean.ui.dialog.LoadingDialog;
import com.cylerix.android.keepclean.util.LogUtil;
import com.cylerix.android.keepclean.util.PermissionUtilKt;
import com.blankj.utilcode.util.PermissionUtils;
import com.syvitia.libs.statistics.IGGAgent;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.RxBaseActivity;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.pelrivik.android.base.utils.ApkUtil;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ObjectUtils;
import com.pelrivik.android.base.utils.Utils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends RxBaseActivity {
    // 当前类名
    public final String className;

    /**
     * Dismissed and set back to null in onDestroy when present.
     */
    private LoadingDialog loadingDialog;

    // 这个Activity是否处于暂停状态
    protected boolean isPaused;
    /**
     * True only while onResumeFuncList holds callbacks queued by runOnResume; onResume drains the
     * list only when this is set.
     */
    private boolean hasPendingResumeFunc;
    /**
     * Created lazily by runOnResume and set back to null once onResume has run it, so it is null
     * whenever hasPendingResumeFunc is false.
     */
    private ArrayList<Function0<Unit>> onResumeFuncList;
    /**
     * Read only in onCreate, so it keeps the value from page creation even if the permission
     * changes later.
     */
    protected boolean hasPermission;
    /**
     * Status-bar-high strip at the top of the page; the window draws under the status bar, so its
     * colour is the status bar's colour.
     */
    protected View statusBarView;

    public void reportEvent(String id) {
        // Uploads a statistics event with this activity as the context.
        UpEventUtil.uploadEvent(id, this);
    }

    public BaseActivity() {
        className = getClass().getName();
    }

    @Override
    public void handleBack() {
        super.handleBack();
        // Runs the base back handling, then the normal back press, so a subclass that overrides
        // onBackPressed also changes what handleBack does.
        onBackPressed();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Runs before initView, so the pages can colour the strip from their init hooks.
        if (statusBarView == null) {
            // The null check keeps a repeated call from adding a second strip to rootLayout.
            initStatusBarView();
        }
        // The title defaults to the app name; subclasses can set their own later, as the browser
        // page does.
        titleBar.setSubPageTitle(getString(R.string.app_name));
        titleBar.setPageLeftBackDrawable(getApplicationContext(), com.cylerix.android.keepfile.R.drawable.ic_return);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this page goes through the context returned by
        // LocalManageUtil.wrapContext, not the raw base context.
        super.attachBaseContext(LocalManageUtil.wrapContext(newBase));
    }


    // 状态栏设为浅色模式（深色图标）
    protected void setLightStatusBar(){
        Window window = getWindow();
        // OR-ing the flag keeps the other system UI flags already set.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Resolves the colour resource, then paints the strip when it exists. Before the strip is
     * created it sets the window's status bar colour instead, which initStatusBarView later
     * overrides with transparent.
     */
    public void setStatusBarColor(@ColorRes int colorId){
        int color = ContextCompat.getColor(this, colorId);
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        } else {
            getWindow().setStatusBarColor(color);
        }
    }

    protected void setDefaultStatusBarColor() {
        // c1 is the default strip colour, and initStatusBarView applies it as soon as the strip is
        // created.
        setStatusBarColor(com.cylerix.android.keepfile.R.color.c1);
    }

    /**
     * Shows the status bar strip (portrait) or hides it (landscape).
     */
    protected void addStatusBarView(boolean show) {
        // Does nothing before the strip exists. GONE also removes the strip's height from the
        // layout, so the content moves up to the top edge.
        if (statusBarView != null) {
            statusBarView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Makes the status bar transparent and lets the content lay out behind it, so the strip added
     * here is what shows through the status bar.
     */
    private void initStatusBarView() {
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // If the system dimension is not found, resId is 0 and the strip keeps a height of 0, so
        // it takes no space and shows nothing.
        int height = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = getResources().getDimensionPixelSize(resId);
        }
        statusBarView = new View(this);
        // Index 0 places the strip before every existing child of rootLayout, at the very top of
        // the page.
        rootLayout.addView(statusBarView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        setDefaultStatusBarColor();
    }

    /**
     * True once the page is finishing or destroyed, when it must not touch its views any more.
     */
    public boolean isActivityDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public void startTargetActivity(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    /**
     * Rationale step of a repeated permission request: asks again at once.
     */
    public RationaleListener getRationaleListener() {
        return (requestCode, rationale) -> rationale.resume();
    }

    /**
     * Called with the permissions the user granted.
     */
    public void onPermissionsGranted(int requestCode, List<String> grantPermissions) {
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
        // The base handling runs first, then the subclass hook receives the same list.
        super.onSucceed(requestCode, grantPermissions);
        onPermissionsGranted(requestCode, grantPermissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for as long as this page's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        hasPermission = PermissionUtilKt.isBackgroundPopPermissionGranted(this);
        LogUtil.Companion.logDebug(className, "后台弹出权限为:" + this.hasPermission);
    }

    @Override
    public void onDestroy() {
        // Pending statistics events are flushed before the base teardown runs.
        IGGAgent.getInstance().flushEvents();
        super.onDestroy();
        // Dismissing here keeps a loading dialog from outliving the page it belongs to.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        // Only a page that registered itself with the default EventBus is unregistered; pages that
        // never registered are left alone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From now until the next onResume, runOnResume queues callbacks instead of running them.
        this.isPaused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.logDebug(getClass().getName() + "  onrestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isPaused = false;
        L.logDebug("Upload Screen: ----- " + this.getClass().getSimpleName() + " -----");
        // Queued callbacks run once each, in the order they were added, after isPaused has been
        // cleared. A callback that calls runOnResume therefore runs the new callback at once
        // rather than adding to the list being iterated. The list is then cleared and dropped, so
        // the next pause starts a fresh one.
        if (this.hasPendingResumeFunc) {
            L.logDebug("OnResumeFunc:${mOnResumeFuncList?.size}");
            Iterator<Function0<Unit>> iterator = this.onResumeFuncList.iterator();
            while (iterator.hasNext()) {
                Function0<Unit> it = iterator.next();
                it.invoke();
            }

            this.hasPendingResumeFunc = false;
            this.onResumeFuncList.clear();
            this.onResumeFuncList = null;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Events are flushed only when the whole app has left the foreground, not when the user
        // moves between this app's own pages.
        if (!ApkUtil.isAppInForeground(this.getApplicationContext())) {
            com.pelrivik.android.statistics.UpEventUtil.flushIggEvents();
        }
    }

    @SuppressLint({"StringFormatInvalid"})
    @Override
    public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        L.logDebug("onFailed requestCode " + requestCode);
        // Returns early whenever CommonUtil.isFastClick returns true.
        if (CommonUtil.isFastClick()) {
            return;
        }
        if (ObjectUtils.isEmpty(deniedPermissions)) {
            return;
        }
        // A dialog appears only when a denied permission is one the user chose never to be asked
        // about again; ordinary denials end here with no UI.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            com.pelrivik.android.base.BaseDialog dialog;
            if (deniedPermissions.size() > 0) {
                L.logDebug("deniedPermissions.get(0)  == " + deniedPermissions.get(0));
                // Only the first denied permission picks the message: camera, storage (read or
                // write), or a generic text for anything else. Each variant has a button that
                // opens the app's system settings page.
                if ("android.permission.CAMERA".equals(deniedPermissions.get(0))) {
                    this.dialog = new CommonDialog(this.getString(com.cylerix.android.keepfile.R.string.please_open_camera_permission, Utils.getAppName(this)),
                            this.getString(com.cylerix.android.keepfile.R.string.permission_setting),
                            this.getString(com.cylerix.android.keepfile.R.string.permission_cancel),
                            view -> {
                                //跳转到该应用的系统设置界面
                                PermissionUtils.launchAppDetailsSettings();
                            });
                } else if (!"android.permission.READ_EXTERNAL_STORAGE".equals(deniedPermissions.get(0)) && !"android.permission.WRITE_EXTERNAL_STORAGE".equals(deniedPermissions.get(0))) {
                    this.dialog = new CommonDialog(this.getString(com.cylerix.android.keepfile.R.string.dialog_permisson_faile_desc),
                            this.getString(com.cylerix.android.keepfile.R.string.permission_setting),
                            this.getString(com.cylerix.android.keepfile.R.string.permission_cancel),
                            view -> {
                                //跳转到该应用的系统设置界面
                                PermissionUtils.launchAppDetailsSettings();
                            });
                } else {
                    // Only the storage variant records statistics events: when it is shown, when
                    // settings is clicked and when cancel is clicked.
                    IGGAgent.getInstance().trackEvent("StoragePermissionsDialogShow");
                    this.dialog = new CommonDialog(this.getString(com.cylerix.android.keepfile.R.string.please_open_storage_permission, Utils.getAppName(this)),
                            this.getString(com.cylerix.android.keepfile.R.string.permission_setting),
                            this.getString(com.cylerix.android.keepfile.R.string.permission_cancel),
                            view -> {
                                //跳转到该应用的系统设置界面
                                IGGAgent.getInstance().trackEvent("StoragePermissionsDialogSetupClick");
                                PermissionUtils.launchAppDetailsSettings();
                            },
                            view -> IGGAgent.getInstance().trackEvent("StoragePermissionsDialogCancelClick"));
                }
            }
            dialog = this.dialog;
            if (dialog != null) {
                // Shown with an empty tag through the support fragment manager.
                dialog.show(getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Runs the callback at once if the page is not paused; otherwise it is queued for onResume.
     * Since isPaused starts false, a call made before the first onPause, such as from onCreate,
     * runs immediately. A callback already in the queue (per contains) is not added again.
     * Example: while paused, runOnResume(a), runOnResume(a), runOnResume(b) leaves [a, b], and the
     * next onResume runs a, then b.
     */
    public void runOnResume(Function0<Unit> onResumeFunc) {
        boolean shouldAdd = true;

        if (!this.isPaused) {
            L.logDebug("OnResumeFunc:showInsertAdForeground onResumeFunc");
            onResumeFunc.invoke();
        } else {
            L.logDebug("OnResumeFunc:showInsertAdForeground add(onResumeFunc)");
            this.hasPendingResumeFunc = true;
            if (this.onResumeFuncList == null) {
                this.onResumeFuncList = new ArrayList<>();
            }

            if (!this.onResumeFuncList.isEmpty() && this.onResumeFuncList.contains(onResumeFunc)) {
                shouldAdd = false;
            }

            if (shouldAdd) {
                this.onResumeFuncList.add(onResumeFunc);
            }
        }

    }
}
