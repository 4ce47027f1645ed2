/*
 * Provides a manual test screen that fires each kind of app notification on demand. Every click
 * listener follows the same sequence: drop the click if CommonUtil reports a fast double click,
 * set RemoteTest.enabled to true, put NotiConfig into one of two opposite states, make one
 * notifier call, then set RemoteTest.enabled back to false. The buttons come in pairs that make
 * the same notifier call and differ only in the NotiConfig state. RemoteTest.enabled and
 * NotiConfig are shared global state. The NotiConfig values are never reset, so they stay as the
 * last clicked button left them. initOthers only colours the status bar and title bar and sets the
 * title.
 */
package com.cylerix.android.keepclean.notification

import android.content.pm.PackageInfo
import android.os.Bundle
import android.widget.Button
import androidx.core.content.ContextCompat
import com.cylerix.android.keepclean.data.ThreatInfo
import com.cylerix.android.keepclean.notification.newui.NotifyCleanerActivity
import com.cylerix.android.keepclean.notification.newui.NotifyCpuActivity
import com.cylerix.android.keepclean.notification.newui.NotifyInstallActivity
import com.cylerix.android.keepclean.notification.newui.NotifyScanOverActivity
import com.cylerix.android.keepclean.notification.newui.NotifyUninstallActivity
import com.cylerix.android.keepclean.notification.utils.NotiConfig
import com.cylerix.android.keepclean.notification.utils.UseReportHelper
import com.cylerix.android.keepclean.security.ScanEngineUtils
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.SPHelper
import com.cylerix.android.keepfile.R.id
import com.cylerix.android.keepclean.ui.base.BaseActivity

/**
 * Debug activity whose layout, activity_noti_test, supplies the buttons wired up in initListeners.
 */
class NotiTestActivity : BaseActivity() {
    /**
     * Binds all thirty test buttons. Each lookup uses a safe call, so an id missing from the
     * layout just leaves that test unwired and throws nothing.
     */
    override fun initListeners() {
        // Each button fires one test notification; repeated fast clicks are ignored.
        val app = BaseApp.getInstance().application
        // First of a pair. The "1"-suffixed button below makes the same call with the NotiConfig
        // values swapped.
        findViewById<Button>(id.btn1)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // RemoteTest.enabled is true only for the duration of the notifier call, because it is
            // reset right after. Work the callee defers to later sees false. There is no
            // try/finally, so if the call throws, the flag stays true.
            RemoteTest.enabled = true
            // The first button of every pair writes enabled = false and then applyEnabled(true).
            // The second writes enabled = true and then applyEnabled(false). The order is field
            // first, then applyEnabled, in every listener.
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            NotifyCpuActivity.show(app)
            RemoteTest.enabled = false
        }
        // Same CPU notification as btn1, with the opposite NotiConfig state.
        findViewById<Button>(id.btn1_1)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            NotifyCpuActivity.show(app)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn2)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            // The source string and the count 1 are the only inputs. This pair and the btn3 pair
            // differ only in "ProcessManager_Home" versus "ProcessManager".
            NotifyScanOverActivity.show(app,"ProcessManager_Home",1)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn21)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            NotifyScanOverActivity.show(app,"ProcessManager_Home",1)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn3)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            // Same notifier and count as btn2, but with the "ProcessManager" source string.
            NotifyScanOverActivity.show(app,"ProcessManager",1)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn31)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            NotifyScanOverActivity.show(app,"ProcessManager",1)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn4)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            // A bare PackageInfo built by hand. Only packageName is filled, so every other field
            // keeps its default (null or zero).
            val packageInfo = PackageInfo()
            packageInfo.packageName = "com.cylerix.android.keepclean"
            // Source "AppClean_Home". The Uninstall button later passes the same package with the
            // "Uninstall" source instead.
            NotifyUninstallActivity.show(app,"AppClean_Home", packageInfo)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn41)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            val packageInfo = PackageInfo()
            packageInfo.packageName = "com.cylerix.android.keepclean"
            NotifyUninstallActivity.show(app,"AppClean_Home", packageInfo)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn6)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            // The size is written to SPHelper under "scan_result_size" before show, so anything
            // that reads that key during the call sees 300000000.
            SPHelper.getInstance().putLong("scan_result_size", 300000000)
            NotifyCleanerActivity.show(app)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn61)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            // Same preset size as btn6, written again here because this button can be clicked on
            // its own.
            SPHelper.getInstance().putLong("scan_result_size", 300000000)
            NotifyCleanerActivity.show(app)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn8)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            // Reuses NotifyUninstallActivity with the "Virus_Home" source and no PackageInfo.
            // DownloadSuccess and Lucky also pass null.
            NotifyUninstallActivity.show(app,"Virus_Home", null)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn81)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            NotifyUninstallActivity.show(app,"Virus_Home", null)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn9)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            val packageInfo = PackageInfo()
            packageInfo.packageName = "com.cylerix.android.keepclean"
            // Same hand-built PackageInfo as btn4, with the "Uninstall" source string.
            NotifyUninstallActivity.show(app,"Uninstall", packageInfo)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn91)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            val packageInfo = PackageInfo()
            packageInfo.packageName = "com.cylerix.android.keepclean"
            NotifyUninstallActivity.show(app,"Uninstall", packageInfo)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn11)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            val packageInfo = PackageInfo()
            packageInfo.packageName = "com.cylerix.android.keepclean"
            // Install test. It uses NotifyInstallActivity instead of NotifyUninstallActivity, with
            // the same package name and the "Install" source.
            NotifyInstallActivity.show(app,"Install", packageInfo)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn111)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            val packageInfo = PackageInfo()
            packageInfo.packageName = "com.cylerix.android.keepclean"
            NotifyInstallActivity.show(app,"Install", packageInfo)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn12)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            // Calls ScanEngineUtils with fully populated ThreatInfo values. The btn13 pair makes
            // the same call but passes null for the first two ThreatInfo arguments, so the two
            // pairs together cover both the filled and the null cases.
            ScanEngineUtils.showNotification(BaseApp.getInstance().application, "com.cylerix.android.keepbooster", "clean", ThreatInfo("com.cylerix.android.keepbooster", "clean", "sdcard/Download/unknown", "unknown"))
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn121)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            ScanEngineUtils.showNotification(BaseApp.getInstance().application, "com.cylerix.android.keepbooster", "clean", ThreatInfo("com.cylerix.android.keepbooster", "clean", "sdcard/Download/unknown", "unknown"))
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn13)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            // Identical to btn12 except that the first two ThreatInfo arguments are null.
            ScanEngineUtils.showNotification(BaseApp.getInstance().application, "com.cylerix.android.keepbooster", "clean", ThreatInfo(null, null, "sdcard/Download/unknown", "unknown"))
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn131)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            ScanEngineUtils.showNotification(BaseApp.getInstance().application, "com.cylerix.android.keepbooster", "clean", ThreatInfo(null, null, "sdcard/Download/unknown", "unknown"))
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn15)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            val application = BaseApp.getInstance().application
            // Starts the use report through UseReportHelper with true as the second argument,
            // instead of a Notify*Activity.
            UseReportHelper.startUseReport(application, true)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn151)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            val application = BaseApp.getInstance().application
            UseReportHelper.startUseReport(application, true)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn16)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            // Both weather tests delegate to WeatherPushManager, which is referenced without an
            // import and so lives in this package. This pair triggers the today test.
            WeatherPushManager.testTodayWeatherPush()
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn161)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            WeatherPushManager.testTodayWeatherPush()
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn17)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            // Future-weather counterpart of the btn16 pair.
            WeatherPushManager.testfutureWeatherPush()
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn171)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            RemoteTest.enabled = true
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            WeatherPushManager.testfutureWeatherPush()
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn19)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Unlike the earlier listeners, these last two pairs set NotiConfig before raising
            // RemoteTest.enabled. The flag is still true during the show call and false
            // afterwards.
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            RemoteTest.enabled = true
            // The "DownloadSuccess" source goes through NotifyUninstallActivity with no
            // PackageInfo.
            NotifyUninstallActivity.show(app,"DownloadSuccess", null)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn191)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            RemoteTest.enabled = true
            NotifyUninstallActivity.show(app,"DownloadSuccess", null)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn20)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            NotiConfig.enabled = false
            NotiConfig.applyEnabled(true)
            RemoteTest.enabled = true
            // The "Lucky" source goes through the same null-PackageInfo path as DownloadSuccess
            // and Virus_Home.
            NotifyUninstallActivity.show(app,"Lucky", null)
            RemoteTest.enabled = false
        }
        findViewById<Button>(id.btn201)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            NotiConfig.enabled = true
            NotiConfig.applyEnabled(false)
            RemoteTest.enabled = true
            NotifyUninstallActivity.show(app,"Lucky", null)
            RemoteTest.enabled = false
        }
    }

    /**
     * The bundle is ignored. The status bar and title bar are both painted with the resolved
     * anim_blue colour, and the title is a fixed literal rather than a string resource.
     */
    override fun initOthers(bundle: Bundle?) {
        setDefaultStatusBarColor()
        statusBarView?.setBackgroundColor(
            ContextCompat.getColor(
            this,
            R.color.anim_blue
        ))
        titleBar?.setBackgroundColorResource(
            ContextCompat.getColor(
                this,
                R.color.anim_blue
            ))
        // A safe call, so a missing titleBar leaves the page untitled without an error.
        titleBar?.setSubPageTitle("Notify Test")
    }

    /**
     * Supplies the layout that must contain every btn id looked up in initListeners.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_noti_test
    }

    /**
     * No view setup is needed here, because listeners and styling are done in initListeners and
     * initOthers.
     */
    override fun initView() {
    }

    /**
     * No data is loaded. Each test builds its own inputs inside its click listener.
     */
    override fun initData() {
    }
}
