/*
 * Switches which of three SplashActivity components in the app's own package are enabled. Each
 * component name is the package name plus a fixed suffix, and it is passed to
 * PackageManager.setComponentEnabledSetting. Every public method reads the Application from
 * BaseApp.instance and gets the package name through ApkUtil. It then disables components before
 * enabling the one it keeps, and returns true once its calls are made. The methods share only the
 * three suffix constants. The enabled states they set persist in the package manager, so a later
 * call can override an earlier one.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.util

import android.content.ComponentName
import android.content.pm.PackageManager

import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.ApkUtil

object ChangeAppIconUtil {
    /**
     * Suffix appended to the package name; for a package com.example it yields
     * com.example.ui.SplashActivity, which useDefaultIcon enables and the two "Only" methods
     * disable.
     */
    private val splashActivitySuffix: String = ".ui.SplashActivity"
    /**
     * Suffix for the component that switchToRedIcon and useRedIconOnly enable and every other
     * public method disables.
     */
    private val redActivitySuffix: String = ".ui.red.SplashActivity"
    /**
     * Suffix for the component that switchToRedPlusIcon and useRedPlusIconOnly enable and every
     * other public method disables.
     */
    private val redPlusActivitySuffix: String = ".ui.redp.SplashActivity"

    /**
     * Disables both the red and red-plus components and does not touch ui.SplashActivity, so
     * whatever state that component had stays in effect.
     */
    public fun disableAlternateIcons(): Boolean {
        val pm: PackageManager = BaseApp.instance.application!!.packageManager
        if (BaseApp.instance.application == null) {
            return false
        }
        val packageName = ApkUtil.getAppPackageName(BaseApp.instance.application!!)
        // DONT_KILL_APP asks the system not to kill the running app process when the component
        // state changes, so the calling screen keeps running.
        pm.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redPlusActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        // true only reports that the calls were issued; the new states are not read back.
        return true
    }

    /**
     * Disables red-plus first, then enables red. ui.SplashActivity is not touched here, so if it
     * was enabled it stays enabled alongside red; useRedIconOnly also disables it.
     */
    public fun switchToRedIcon(): Boolean {
        val pm: PackageManager = BaseApp.instance.application!!.packageManager
        if (BaseApp.instance.application == null) {
            return false
        }
        val packageName = ApkUtil.getAppPackageName(BaseApp.instance.application!!)
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redPlusActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        return true
    }

    /**
     * Mirror of switchToRedIcon: disables red, then enables red-plus, leaving ui.SplashActivity as
     * it was.
     */
    public fun switchToRedPlusIcon(): Boolean {
        val pm: PackageManager = BaseApp.instance.application!!.packageManager
        if (BaseApp.instance.application == null) {
            return false
        }
        val packageName = ApkUtil.getAppPackageName(BaseApp.instance.application!!)
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redPlusActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        return true
    }

    /**
     * Both alternate components are disabled before the default one is enabled, so afterwards only
     * ui.SplashActivity of the three is enabled.
     */
    public fun useDefaultIcon(): Boolean {
        val pm: PackageManager = BaseApp.instance.application!!.packageManager
        if (BaseApp.instance.application == null) {
            return false
        }
        val packageName = ApkUtil.getAppPackageName(BaseApp.instance.application!!)
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redPlusActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(splashActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        return true
    }

    /**
     * Like switchToRedIcon but also disables ui.SplashActivity, leaving red as the only one of the
     * three enabled; both disables run before the enable.
     */
    public fun useRedIconOnly(): Boolean {
        val pm: PackageManager = BaseApp.instance.application!!.packageManager
        if (BaseApp.instance.application == null) {
            return false
        }
        val packageName = ApkUtil.getAppPackageName(BaseApp.instance.application!!)
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(splashActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redPlusActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        return true
    }

    /**
     * Counterpart of useRedIconOnly for red-plus: ui.SplashActivity and red are disabled, then
     * red-plus is enabled.
     */
    fun useRedPlusIconOnly(): Boolean {
        val pm: PackageManager = BaseApp.instance.application!!.packageManager
        if (BaseApp.instance.application == null) {
            return false
        }
        val packageName = ApkUtil.getAppPackageName(BaseApp.instance.application!!)
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(splashActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm?.setComponentEnabledSetting(
            ComponentName(
                BaseApp.instance.application!!,
                packageName.plus(redPlusActivitySuffix)
            ),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        return true
    }
}
