/*
 * Shows a guide page that walks the user through a permission setting and then closes itself.
 * start passes a mode through the intent, and getLayoutId picks the layout from it: a location
 * layout for mode 8, a generic one for other modes except 1, and for mode 1 one layout per phone
 * ROM. initOthers wires the close buttons and, on EMUI, fills guideViews; initData then picks
 * which step view to show from the stored guide type and the API level, and posts delayed
 * finishIfIdle calls. The page also closes on a tap on the root layout, on any close button, and
 * whenever it stops.
 */
package com.cylerix.android.keepclean.permission

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewBase
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByHuawei1
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByHuawei2
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByHuawei3
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByHuawei4
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByMiUi1
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByMiUi2
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByOPPO9_1
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByOPPO9_2
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByOPPO9_3
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByUnknownRom
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByUnknownRom9_2
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.RomUtils
import com.pelrivik.android.base.utils.SPHelper
import java.util.concurrent.TimeUnit

class GuideUsageActivity : BaseActivity() {

    /**
     * Set from the intent extra in getLayoutId; initData and initOthers branch on it, so they see
     * the default 0 unless getLayoutId has already run.
     */
    private var guideMode = 0
    /**
     * Set to 2 or 3 by the step helpers below to record which guide step is on screen.
     */
    private var guideStep = 0
    /**
     * Filled only in initOthers on EMUI, with the four Huawei step views in order; the step
     * helpers index into it as 0 to 3.
     */
    private var guideViews: ArrayList<NotiSetGuideViewBase?>? = null

    fun closeGuide() {
        finish()
    }
    /**
     * Holds views that findCachedView has already found, keyed by their id.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * The first call for an id goes to findViewById and stores the result; later calls return the
     * stored view, and a failed lookup is not stored, so it is tried again next time.
     */
    private fun <T : View> findCachedView(@IdRes id: Int): T? {
        val cached = viewCache[id] as? T
        if (cached != null) return cached
        val view = findViewById<T>(id) ?: return null
        viewCache[id] = view
        return view
    }


    companion object {
        /**
         * 7 seconds, which is 7000 ms; the timeout used for every mode except 1.
         */
        private val guideTimeoutMillis = TimeUnit.SECONDS.toMillis(7)

        /**
         * The mode is read back in getLayoutId: 8 selects the location guide, 1 the
         * notification-setting guide per ROM, and any other value the generic guide.
         */
        fun start(context: Context, mode: Int) {
            val intent = Intent(context, GuideUsageActivity::class.java)
            intent.putExtra("KEY_GUIDE_MODE", mode)
            // Needed because the context may not be an Activity, and Android requires a new task
            // to start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    // this guide page is shown over other apps and needs no signed-in user
    private var needLogin = true

    // whether the window theme is translucent or floating; Android 8.0 refuses a fixed orientation for those
    private fun isTranslucentOrFloating(): Boolean {
        // getBoolean indices 0 and 1 below follow the order of the attributes in this array.
        val attrs = obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating))
        val result = attrs.getBoolean(0, false) || attrs.getBoolean(1, false)
        // The TypedArray is recycled only after both values are read.
        attrs.recycle()
        return result
    }

    // drops the fixed orientation from the activity's info, so that Android 8.0 does not throw
    private fun fixOrientationIfNeeded() {
        try {
            // Any failure here, such as the field not existing, is caught and ignored, so the
            // orientation is then left as declared.
            val field = android.app.Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            (field.get(this) as android.content.pm.ActivityInfo).screenOrientation =
                    android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } catch (e: Exception) {
        }
    }

    /**
     * Clears needLogin first. The equality check matches API level 26 only, so Android 8.1 (O_MR1)
     * and later skip the orientation change.
     */
    override fun beforeOnCreate() {
        needLogin = false
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientationIfNeeded()
        }
    }

    /**
     * Every close path, including closeGuide, onStop and finishIfIdle, goes through here.
     */
    override fun finish() {
        super.finish()
        // Called right after super.finish so that the exit uses R.anim.anim_no and no enter
        // animation.
        overridePendingTransition(0, R.anim.anim_no)
    }

    /**
     * Also stores the mode in guideMode as a side effect. Example: mode 8 gives the location
     * layout, mode 3 gives view_permission_guide, and mode 1 on a Vivo phone gives the shared OPPO
     * layout.
     */
    override fun getLayoutId(): Int {
        guideMode = intent.getIntExtra("KEY_GUIDE_MODE", 0)
        if (guideMode == 8) {
            return R.layout.view_permission_guide_location
        }
        if (guideMode != 1) {
            return R.layout.view_permission_guide
        }
        // The ROM checks run in the same order as in initData and initOthers, so the views they
        // look up belong to the layout chosen here.
        return when {
            RomUtils.isOppo() || RomUtils.isVivo() -> {
                R.layout.view_notification_setting_permission_guide_by_oppo
            }
            RomUtils.isEmui() -> {
                R.layout.view_notification_setting_permission_guide_by_huawei
            }
            RomUtils.isMiui() -> {
                R.layout.view_notification_setting_permission_guide_by_miui
            }
            else -> {
                R.layout.view_notification_setting_permission_guide_by_unknown_rom
            }
        }
    }

    /**
     * The page closes as soon as it is no longer visible, for example when the user switches to
     * the settings screen, so a later return does not resume it.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }

    /**
     * Hides the first OPPO view, shows and animates the second, then closes the page 3 seconds
     * later.
     */
    private fun showOppoStep2(activity: GuideUsageActivity) {
        activity.guideStep = 2
        activity.findCachedView<NotiSetGuideViewByOPPO9_1>(R.id.guideView1)?.visibility = View.GONE
        activity.findCachedView<NotiSetGuideViewByOPPO9_2>(R.id.guideView2)?.visibility = View.VISIBLE
        activity.findCachedView<NotiSetGuideViewByOPPO9_2>(R.id.guideView2)?.playGuideAnimation()
        BaseApp.postDelayed({ activity.finishIfIdle(activity) }, 3000)
    }

    private fun showMiUiStep2(activity: GuideUsageActivity) {
        activity.guideStep = 2
        activity.findCachedView<NotiSetGuideViewByMiUi1>(R.id.guideViewMiUi1)?.visibility = View.GONE
        activity.findCachedView<NotiSetGuideViewByMiUi2>(R.id.guideViewMiUi2)?.visibility = View.VISIBLE
        activity.findCachedView<NotiSetGuideViewByMiUi2>(R.id.guideViewMiUi2)?.playGuideAnimation()
        BaseApp.postDelayed({ activity.finishIfIdle(activity) }, 3000)
    }

    /**
     * On EMUI with guide type 1: hides views[1], shows and animates views[2], then after 3 seconds
     * showHuaweiStep3 shows views[3], which closes the page 3 seconds after that, about 6 seconds
     * in all.
     */
    private fun advanceHuaweiStep(activity: GuideUsageActivity, views: ArrayList<NotiSetGuideViewBase?>) {
        activity.guideStep = 3
        views[1]?.visibility = View.GONE
        views[2]?.visibility = View.VISIBLE
        views[2]?.playGuideAnimation()
        // The delayed call is posted on the guideViewHuawei5 view, so it runs only when that view
        // is found in the layout.
        activity.findCachedView<NotiSetGuideViewByOPPO9_3>(R.id.guideViewHuawei5)?.postDelayed({
            activity.showHuaweiStep3(activity, views)
        }, 3000)
    }

    /**
     * Moves from views[2] to views[3], the last of the four, and schedules the close.
     */
    private fun showHuaweiStep3(activity: GuideUsageActivity, views: ArrayList<NotiSetGuideViewBase?>) {
        activity.guideStep = 3
        views[2]?.visibility = View.GONE
        views[3]?.visibility = View.VISIBLE
        views[3]?.playGuideAnimation()
        BaseApp.postDelayed({ activity.finishIfIdle(activity) }, 3000)
    }

    /**
     * Calls showGuide on the second view before making it visible, hides the first one, and closes
     * the page 3 seconds later.
     */
    private fun showUnknownRomStep2(
        activity: GuideUsageActivity,
        guideView2: NotiSetGuideViewByUnknownRom9_2?,
        guideView1: NotiSetGuideViewByUnknownRom?
    ) {
        activity.guideStep = 2
        guideView2?.showGuide()
        guideView1?.visibility = View.GONE
        guideView2?.visibility = View.VISIBLE
        BaseApp.postDelayed({ activity.finishIfIdle(activity) }, 3000)
    }

    /**
     * Delayed callbacks can fire after a tap, a close button or onStop has already finished the
     * page; a destroyed activity is left as it is.
     */
    private fun finishIfIdle(activity: GuideUsageActivity) {
        if (activity.isActivityDestroyed()) {
            return
        }
        activity.finish()
    }

    override fun initView() {
        // no-op
    }

    /**
     * A tap anywhere on the root layout closes the guide.
     */
    override fun initListeners() {
        rootLayout?.setOnClickListener {
            finish()
        }
    }

    /**
     * For mode 1, the stored value of notification_setting_permission_guide_type chooses the step
     * on Android 9 and later (8 and later on EMUI): 0 shows the first step and 1 shows the second.
     * Any other stored value changes no views here.
     */
    override fun initData() {
        if (guideMode == 1) {
            when {
                RomUtils.isOppo() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        when (SPHelper.getInstance().getInt("notification_setting_permission_guide_type", 0)) {
                            0 -> {
                                // Step 0 on OPPO sets visibility only; it plays no animation and
                                // posts no timed close, so the page stays until it is closed or
                                // stopped.
                                findCachedView<NotiSetGuideViewByOPPO9_1>(R.id.guideView1)?.visibility = View.VISIBLE
                                findCachedView<NotiSetGuideViewByOPPO9_2>(R.id.guideView2)?.visibility = View.GONE
                                findCachedView<NotiSetGuideViewByOPPO9_3>(R.id.guideView3)?.visibility = View.GONE
                            }
                            1 -> {
                                showOppoStep2(this)
                            }
                        }
                    } else {
                        findCachedView<NotiSetGuideViewByOPPO9_1>(R.id.guideView1)?.visibility = View.GONE
                        findCachedView<NotiSetGuideViewByOPPO9_2>(R.id.guideView2)?.visibility = View.GONE
                        findCachedView<NotiSetGuideViewByOPPO9_3>(R.id.guideView3)?.visibility = View.VISIBLE
                    }
                }
                // Vivo always shows the third view, whatever the API level and stored type, and
                // closes it after 7000 ms.
                RomUtils.isVivo() -> {
                    findCachedView<NotiSetGuideViewByOPPO9_1>(R.id.guideView1)?.visibility = View.GONE
                    findCachedView<NotiSetGuideViewByOPPO9_2>(R.id.guideView2)?.visibility = View.GONE
                    findCachedView<NotiSetGuideViewByOPPO9_3>(R.id.guideView3)?.visibility = View.VISIBLE
                    findCachedView<NotiSetGuideViewByOPPO9_3>(R.id.guideView3)?.playGuideAnimation()
                    BaseApp.postDelayed({ finishIfIdle(this) }, 7000)
                }
                RomUtils.isEmui() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val step = SPHelper.getInstance().getInt("notification_setting_permission_guide_type", 0)
                        // guideViews is set only in initOthers; if it is still null, this branch
                        // returns without showing any Huawei view.
                        val views = guideViews ?: return
                        when (step) {
                            0 -> {
                                views[0]?.visibility = View.VISIBLE
                                views[0]?.playGuideAnimation()
                            }
                            1 -> {
                                views[0]?.visibility = View.GONE
                                advanceHuaweiStep(this, views)
                            }
                        }
                    } else {
                        // Below Android 8.0, EMUI shows only the guideViewHuawei5 view and closes
                        // after 7000 ms.
                        findCachedView<NotiSetGuideViewByOPPO9_3>(R.id.guideViewHuawei5)?.visibility = View.VISIBLE
                        BaseApp.postDelayed({ finishIfIdle(this) }, 7000)
                    }
                }
                RomUtils.isMiui() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        when (SPHelper.getInstance().getInt("notification_setting_permission_guide_type", 0)) {
                            0 -> {
                                findCachedView<NotiSetGuideViewByMiUi1>(R.id.guideViewMiUi1)?.visibility = View.VISIBLE
                                findCachedView<NotiSetGuideViewByMiUi2>(R.id.guideViewMiUi2)?.visibility = View.GONE
                                findCachedView<NotiSetGuideViewByMiUi1>(R.id.guideViewMiUi1)?.playGuideAnimation()
                            }
                            1 -> {
                                showMiUiStep2(this)
                            }
                        }
                    } else {
                        findCachedView<NotiSetGuideViewByMiUi1>(R.id.guideViewMiUi1)?.visibility = View.VISIBLE
                        findCachedView<NotiSetGuideViewByMiUi2>(R.id.guideViewMiUi2)?.visibility = View.GONE
                        BaseApp.postDelayed({ finishIfIdle(this) }, 7000)
                    }
                }
                else -> {
                    // The third unknown-ROM view is a plain RelativeLayout, shown alone below
                    // Android 9 with a 7000 ms close.
                    val rom1 = findCachedView<NotiSetGuideViewByUnknownRom>(R.id.guideViewByUnknownRom1)
                    val rom2 = findCachedView<NotiSetGuideViewByUnknownRom9_2>(R.id.guideViewByUnknownRom2)
                    val rom3 = findCachedView<RelativeLayout>(R.id.guideViewByUnknownRom3)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        when (SPHelper.getInstance().getInt("notification_setting_permission_guide_type", 0)) {
                            0 -> {
                                rom1?.visibility = View.VISIBLE
                                rom2?.visibility = View.GONE
                                rom3?.visibility = View.GONE
                            }
                            1 -> {
                                showUnknownRomStep2(this, rom2, rom1)
                            }
                        }
                    } else {
                        rom1?.visibility = View.GONE
                        rom2?.visibility = View.GONE
                        rom3?.visibility = View.VISIBLE
                        BaseApp.postDelayed({ finishIfIdle(this) }, 7000)
                    }
                }
            }
        } else {
            // Modes other than 1, including the location guide in mode 8, close after
            // guideTimeoutMillis, which is 7000 ms.
            BaseApp.postDelayed({ finishIfIdle(this) }, guideTimeoutMillis)
        }
    }

    /**
     * Hides the title bar, gives each ROM's guide views a close listener that calls closeGuide,
     * and on EMUI builds guideViews and hides all four views so that initData can show one step at
     * a time.
     */
    override fun initOthers(bundle: Bundle?) {
        titleBar?.visibility = View.GONE
        if (guideMode == 1) {
            when {
                RomUtils.isOppo() || RomUtils.isVivo() -> {
                    val listener = View.OnClickListener { closeGuide() }
                    findCachedView<NotiSetGuideViewByOPPO9_1>(R.id.guideView1)?.setOnCloseClickListener(listener)
                    findCachedView<NotiSetGuideViewByOPPO9_2>(R.id.guideView2)?.setOnCloseClickListener(listener)
                    findCachedView<NotiSetGuideViewByOPPO9_3>(R.id.guideView3)?.setOnCloseClickListener(listener)
                }
                RomUtils.isEmui() -> {
                    val listener = View.OnClickListener { closeGuide() }
                    // The order here fixes the indices 0 to 3 that initData and the Huawei step
                    // helpers use.
                    guideViews = arrayListOf(
                        findCachedView<NotiSetGuideViewByHuawei1>(R.id.guideViewHuawei1),
                        findCachedView<NotiSetGuideViewByHuawei2>(R.id.guideViewHuawei2),
                        findCachedView<NotiSetGuideViewByHuawei3>(R.id.guideViewHuawei3),
                        findCachedView<NotiSetGuideViewByHuawei4>(R.id.guideViewHuawei4)
                    )
                    for (view in guideViews ?: arrayListOf()) {
                        view?.setOnCloseClickListener(listener)
                        view?.visibility = View.GONE
                    }
                }
                RomUtils.isMiui() -> {
                    val listener = View.OnClickListener { closeGuide() }
                    findCachedView<NotiSetGuideViewByMiUi1>(R.id.guideViewMiUi1)?.setOnCloseClickListener(listener)
                    findCachedView<NotiSetGuideViewByMiUi2>(R.id.guideViewMiUi2)?.setOnCloseClickListener(listener)
                }
                else -> {
                    val listener = View.OnClickListener { closeGuide() }
                    findCachedView<NotiSetGuideViewByUnknownRom>(R.id.guideViewByUnknownRom1)?.setOnCloseClickListener(listener)
                    findCachedView<NotiSetGuideViewByUnknownRom9_2>(R.id.guideViewByUnknownRom2)?.setOnCloseClickListener(listener)
                    // This view has no setOnCloseClickListener, so the listener goes on its
                    // ivClose child instead.
                    findCachedView<RelativeLayout>(R.id.guideViewByUnknownRom3)?.findViewById<View>(R.id.ivClose)?.setOnClickListener(listener)
                }
            }
        }
        // Wired for every mode; isFastDoubleClick makes a rapid second tap do nothing.
        findCachedView<AppCompatImageView>(R.id.ivClosePermission)?.setOnClickListener {
            if (!CommonUtil.isFastDoubleClick()) {
                closeGuide()
            }
        }
    }
}
