/*
 * Shows the software-management screen: a two-page ViewPager (installed apps, then APK files) with
 * a scan overlay on top. initOthers builds the pages. initListeners feeds package names from
 * AppManageScanCommand events into the overlay's carousel. initData removes the overlay after five
 * seconds and switches the bars from the blue scan colors to the normal theme. Pressing back while
 * the overlay is up asks for confirmation instead of leaving. Storage-permission results are
 * routed to the APK page, and the lifecycle callbacks pause, resume or release the overlay's
 * animations.
 */
package com.cylerix.android.keepclean.ui.appmanage

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.cylerix.android.keepclean.data.AppManageScanCommand
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.dialog.TrashExitDialog
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.PermissionUtils
import com.syvitia.libs.statistics.CoreEvents
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.common.dialog.CommonDialog
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.Utils
import com.cylerix.android.keepfile.R as KeepfileR
import com.pelrivik.android.keepfile.ad.AdHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppManageActivity : BaseActivity() {
    private var pagerAdapter: MyPagerAdapter? = null
    private var apkManageFragment: ApkManageFragment? = null
    private val fragments: MutableList<Fragment> = ArrayList()
    private var trashExitDialog: TrashExitDialog? = null
    /**
     * Dismisses any open exit dialog first, since back can no longer be cancelled by it once the
     * overlay is gone, then replaces the anim_blue scan styling with the c1/t1 colors.
     */
    private fun applyTheme() {
        trashExitDialog?.dismissAllowingStateLoss()
        setLightStatusBar()
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.c1))
        titleBar?.setSubTitleColor(ContextCompat.getColor(this, R.color.t1))
        titleBar?.setPageLeftBackDrawableTint(R.color.t1)
        AdHelper.showInsertAd(this, "Appmanage_Scan_Insert")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_appmanage
    }

    override fun initView() {
    }

    override fun initData() {
        // lifecycleScope cancels this coroutine if the activity is destroyed during the delay. In
        // that case neither the restyle nor the hide happens.
        lifecycleScope.launch {
            // Keep the scan animation on screen for five seconds
            delay(5 * 1000L)
            // Only the restyle goes through runOnResume. Hiding the overlay below runs right after
            // the delay.
            runOnResume {
                applyTheme()
            }
            // hideScanView sets the overlay to GONE. From then on onBackPressed falls through to
            // the default behaviour.
            findViewById<AppManageScanView>(KeepfileR.id.app_manage_scan_view)?.hideScanView()
        }
    }

    override fun initListeners() {
        // Events are moved to the main thread because the subscriber updates views.
        RxBus.getInstance().observe(AppManageScanCommand::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    findViewById<AppManageScanView>(KeepfileR.id.app_manage_scan_view)?.setPackages(it.pkgList)
                }
    }

    override fun onBackPressed() {
        // The dialog is built lazily on the first press and reused on later presses. Its cancel
        // button finishes the activity.
        if (findViewById<AppManageScanView>(KeepfileR.id.app_manage_scan_view)?.isVisible == true) {
            if (trashExitDialog == null) {
                trashExitDialog = TrashExitDialog()
                trashExitDialog?.setContent(getString(R.string.Cpu_analyze_txt1))
                trashExitDialog?.setConfirmText(getString(R.string.Cpu_analyze_txt2))
                trashExitDialog?.setCancelText(getString(R.string.Battery_analyze_txt6))
                trashExitDialog?.setConfirmListener {
                    onDialogConfirm(it)
                }
                trashExitDialog?.setCancelListener {
                    finish()
                }
            }
            trashExitDialog?.show(supportFragmentManager, this@AppManageActivity.className)
        } else {
            super.onBackPressed()
        }
    }

    private fun onDialogConfirm(view: View) {

    }

    /**
     * The fragments list must be filled before the adapter is attached, because getCount and
     * getItem read it directly.
     */
    override fun initOthers(savedInstanceState: Bundle?) {
        reportEvent("KF_Sum_Appmanager")
        CoreEvents.reportCoreFunction("Appmanager")
        SPHelper.getInstance().putBoolean("is_first_to_app_manage", false)
        setStatusBarColor(R.color.anim_blue)
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue))
        titleBar?.setSubPageTitle(R.string.Softwaremanagement_title)

        // The installed apps page, then the APK files page.
        fragments.add(AppManageFragment())
        apkManageFragment = ApkManageFragment()
        // A direct reference is kept so the permission callbacks can reach the APK page.
        fragments.add(apkManageFragment!!)
        pagerAdapter = MyPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(KeepfileR.id.view_pager)?.adapter = pagerAdapter
    }

    /**
     * Page 0 is AppManageFragment and page 1 is ApkManageFragment, in insertion order. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED.
     */
    @SuppressLint("WrongConstant")
    private inner class MyPagerAdapter(fragmentManager: FragmentManager?) : FragmentPagerAdapter(fragmentManager!!, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
        // Only the first granted permission is checked, so the list needs at least one entry.
        // Either storage permission triggers the APK load.
        when (grantPermissions[0]) {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                apkManageFragment?.loadDataAfterDelay()
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    override fun onPermissionDenied(requestCode: Int, deniedPermissions: MutableList<String>) {
        super.onPermissionDenied(requestCode, deniedPermissions)
        apkManageFragment?.initErrorView()
        CommonDialog(getString(R.string.please_open_storage_permission, Utils.getAppName(this)),
                getString(R.string.permission_setting),
                getString(R.string.permission_cancel),
                { openPermissionSettings(it) }, {
            findViewById<ViewPager>(KeepfileR.id.view_pager)!!.setCurrentItem(0, false)
        }).show(supportFragmentManager, "")
    }

    private fun openPermissionSettings(view: View) {
        PermissionUtils.launchAppDetailsSettings()
    }

    override fun onPause() {
        super.onPause()
        findViewById<AppManageScanView>(KeepfileR.id.app_manage_scan_view)?.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        findViewById<AppManageScanView>(KeepfileR.id.app_manage_scan_view)?.resumeAnimation()
    }

    override fun onStop() {
        super.onStop()
        // Animation resources are released only when isActivityDestroyed() is true. An ordinary
        // stop keeps them so onResume can restart the animations.
        if (this.isActivityDestroyed()) {
            findViewById<AppManageScanView>(KeepfileR.id.app_manage_scan_view)?.stopAnimation()
        }
    }
}
