/*
 * Package and device helpers built on PackageManager and the app's base utilities.
 * getNonSystemPackages runs every installed package through isSystemApp, while getAppLabel and
 * uninstallPackage each work on one package name. Most failures are logged or printed and turn
 * into empty results instead of being thrown.
 */
package com.cylerix.android.keepclean.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.net.Uri
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.keepfile.FileApplication

/**
 * Package names of this app family, handed out by getOwnPackages.
 */
private val ownPackages = listOf("com.cylerix.android.keepclean", "com.cylerix.android.keepfile", "com.pelrivik.android.keeplock")
/**
 * A null context falls back to the application context. If listing packages fails, the packages
 * gathered so far are returned, which may be none.
 */
fun getNonSystemPackages(context:Context?): List<PackageInfo> {
    var ctx = context
    if (ctx == null) {
        ctx = BaseApp.getInstance().application
    }
    val result = mutableListOf<PackageInfo>()
    try {
        val installedApps = ctx!!.packageManager.getInstalledPackages(0);
        for (app in installedApps) {
            if (!isSystemApp(ctx, app.packageName)) {
                result.add(app)
            }

        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result

}

fun getOwnPackages(): List<String> {
    return ownPackages
}

/**
 * Picks a whole number from 1 to 50 and multiplies it by 100, giving 100 to 5000 in steps of 100;
 * for example, 7 gives 700.
 */
fun randomStep(): Long =  (1..50).random() * 100L

/**
 * Only the UI_MODE_NIGHT_MASK bits of uiMode count: 0x21 gives true, while 0x11 and 0x31 give
 * false.
 */
fun isNightMode(): Boolean{
    return FileApplication.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

/**
 * A package that cannot be found is logged and reported as not a system app.
 */
fun isSystemApp(context: Context, pkgName: String): Boolean {
    var isSystemApp = false;
    val packageInfo: PackageInfo? = try {
         context.packageManager.getPackageInfo(pkgName, 0)
    } catch (e: Throwable) {
        L.logDebug(e.message,e)
        null
    }
    if (packageInfo != null) {
        isSystemApp =
            (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 1 || (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1;
    }
    LogUtil.logDebug("isSystemApp", "${packageInfo?.applicationInfo?.loadLabel(context.packageManager)}:isSystemApp;${isSystemApp}");
    return isSystemApp;
}

/**
 * True when any of the three DeviceUtils vendor checks matches.
 */
fun isRestrictedDevice(): Boolean {
    return DeviceUtils.isVivo() || DeviceUtils.isHuawei() || DeviceUtils.isXiaomi();
}

/**
 * A null or empty name gives an empty string, and so does a lookup that throws, since the error is
 * printed and label is still empty.
 */
fun getAppLabel(context: Context?, packageName: String?): String {
    if(ObjectUtils.isEmpty(packageName)) return ""
    var label = ""
    return try {
        val ctx = context ?: BaseApp.getInstance().application
       label = ctx.packageManager?.getPackageInfo(packageName!!, 0)?.applicationInfo?.loadLabel(ctx!!.packageManager).toString()
        label
    } catch (e: Throwable) {
        e.printStackTrace()
        label
    }
}

/**
 * Opens the system uninstall screen for the package, and the result arrives in the activity's
 * onActivityResult under requestCode. A null activity does nothing.
 */
fun uninstallPackage(activity: Activity?, packageName: String, requestCode: Int) {
     val packageURI = Uri.parse("package:${packageName}");
     val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI);
    try {
        activity?.startActivityForResult(uninstallIntent, requestCode);
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace();
    }
}
