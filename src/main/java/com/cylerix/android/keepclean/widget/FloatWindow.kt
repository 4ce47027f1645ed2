/*
 * Manages the overlay windows of a permission flow as one process-wide object: a permission view,
 * a back-pop view, an auto-start view and a floating guide button, each held in a single field.
 * Each show method creates its view only when that field is null, adds it to the window and posts
 * a seven-second timeout on the shared main handler. Each timeout shows the guide on restricted
 * devices. Each dismiss method cancels the matching timeout before removing its view. With
 * fromFloat false, a dismiss also removes the guide, and the permission and back-pop dismissals
 * also remove the base permission view.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.view.WindowManager
import com.cylerix.android.keepclean.util.isRestrictedDevice
import com.pelrivik.android.base.BaseApp
import java.util.concurrent.TimeUnit

/**
 * <pre>
 *     desc   : 悬浮管理
 * <pre/>
 */
object FloatWindow {

    private val windowManager: WindowManager =
        BaseApp.instance.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var guideView: GuideFloatView? = null
    private var permissionView: PermissionView? = null
    private var basePermissionView: PermissionViewBase? = null
    private var autoStartView: OtherAutoStartPermissionView? = null
    private var backPopView: PermissionViewBackPop? = null
    /**
     * All three show methods share this delay, so each overlay's timeout fires seven seconds after
     * that overlay is shown.
     */
    private val autoCloseDelayMillis = TimeUnit.SECONDS.toMillis(7)
    /**
     * These are kept as fields so that removeCallbacks can cancel the same instances that were
     * posted.
     */
    private val permissionTimeoutRunnable = Runnable { onPermissionTimeout() }
    private val backPopTimeoutRunnable = Runnable { onBackPopTimeout() }
    private val autoStartTimeoutRunnable = Runnable { onAutoStartTimeout() }

    /**
     * On restricted devices the guide appears with mode 0, so tapping it toggles the permission
     * view. The view is then asked to show its permission window, if it still exists.
     */
    private fun onPermissionTimeout() {
        if (isRestrictedDevice()) {
            showGuideView(
                BaseApp.instance.application,
                0
            )
        }
        permissionView?.showPermissionWindow()
    }

    private fun onBackPopTimeout() {
        if (isRestrictedDevice()) {
            showGuideView(
                BaseApp.instance.application,
                1
            )
        }
        backPopView?.showPermissionWindow()
    }

    private fun onAutoStartTimeout() {
        if (isRestrictedDevice()) {
            showGuideView(
                BaseApp.instance.application,
                2
            )
        }
        // Closes the auto-start view and keeps the guide so the user can toggle it again.
        dismissAutoStartView(true)
    }

    fun setBasePermissionView(basePermissionView: PermissionViewBase?) {
        FloatWindow.basePermissionView = basePermissionView
    }

    fun showPermissionView(context: Context?) {
        if (permissionView != null) {
            return
        }
        try {
            // Failures are swallowed. If the constructor throws, the field stays null and a later
            // call tries again. If addToWindowDelayed throws, the field stays set and later calls
            // return early.
            permissionView = PermissionView(context, 0)
            permissionView?.addToWindowDelayed()
            BaseApp.postDelayed(permissionTimeoutRunnable, autoCloseDelayMillis)
        } catch (e: Throwable) {
            // 创建或显示失败时忽略
        }
    }

    fun postDismissPermissionView() {
        // Posts to the main thread so callers on any thread can use it. Passing false also removes
        // the guide and the base view.
        BaseApp.post {
            dismissPermissionView(false)
        }
    }

    /**
     * @return 自动启动页是否在显示
     */
    fun isAutoStartViewShowing(): Boolean {
        return autoStartView != null
    }

    fun isBackPopShowing(): Boolean {
        return backPopView != null
    }

    /**
     * @return 权限页是否在显示
     */
    fun isPermissionShowing(): Boolean {
        return permissionView != null
    }

    fun showAutoStartView(context: Context?) {
        if (autoStartView != null) {
            return
        }
        autoStartView = OtherAutoStartPermissionView(context)
        autoStartView?.addToWindowDelayed()
        BaseApp.postDelayed(autoStartTimeoutRunnable, autoCloseDelayMillis)
    }

    fun showBackPopView(context: Context?) {
        if (backPopView != null) {
            return
        }
        backPopView = PermissionViewBackPop(context, 0)
        backPopView?.addToWindowDelayed()
        BaseApp.postDelayed(backPopTimeoutRunnable, autoCloseDelayMillis)
    }

    /**
     * fromFloat is true when the guide itself toggles the view off. In that case the guide has to
     * stay, so it can reopen the view.
     */
    fun dismissPermissionView(fromFloat: Boolean) {
        BaseApp.mainHandler.removeCallbacks(permissionTimeoutRunnable)
        permissionView?.removeFromWindow()
        permissionView = null
        if (!fromFloat) {
            clearGuideView()
            basePermissionView?.removeFromWindow()
            basePermissionView = null
        }
    }

    fun dismissAutoStartView(fromFloat: Boolean) {
        BaseApp.mainHandler.removeCallbacks(autoStartTimeoutRunnable)
        autoStartView?.removeFromWindow()
        autoStartView = null
        // Unlike the permission and back-pop dismissals, this one leaves basePermissionView in
        // place.
        if (!fromFloat) {
            clearGuideView()
        }
    }

    fun dismissBackPopView() {
        dismissBackPopView(false)
    }

    fun dismissBackPopView(fromFloat: Boolean) {
        BaseApp.mainHandler.removeCallbacks(backPopTimeoutRunnable)
        backPopView?.removeFromWindow()
        backPopView = null
        if (!fromFloat) {
            clearGuideView()
            basePermissionView?.removeFromWindow()
            basePermissionView = null
        }
    }

    fun showGuideView(context: Context?, type: Int) {
        // Only one guide exists at a time. A second call keeps the first guide and its mode, and
        // ignores the new type.
        if (guideView != null) {
            return
        }
        guideView = GuideFloatView(context, type)
        guideView?.addToWindowDelayed()
    }

    /**
     * Removes the guide through dismissAutoStartView(false), which also closes any auto-start
     * view.
     */
    fun dismissGuideView() {
        dismissAutoStartView(false)
    }

    /**
     * Shows the permission guide over the settings screen the caller just opened.
     */
    fun show(context: Context?) {
        showPermissionView(context)
    }

    /**
     * Removes every overlay: permission, back-pop and auto-start views and the guide.
     */
    fun dismiss() {
        dismissPermissionView(false)
        dismissBackPopView(false)
        dismissAutoStartView(false)
    }

    fun clearGuideView() {
        guideView?.removeFromWindow()
        guideView = null
    }
}
