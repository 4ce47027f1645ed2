/*
 * Handles package install, update and removal broadcasts through a receiver registered at runtime.
 * Only a full removal has an effect: it marks the package as not installed through AppModule.
 */
package com.pelrivik.android.keepfile.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.pelrivik.android.keepfile.module.AppModule

class InstallReceiver(): BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        val data = intent?.data
        // For a "package:" URI the scheme-specific part is the package name, so
        // "package:com.example.app" gives "com.example.app".
        val pkg = if (data == null) null else data.schemeSpecificPart
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(pkg)) return
        // During an update, REMOVED and ADDED come with EXTRA_REPLACING set to true, so the first
        // and third branches skip them and only REPLACED matches.
        val isReplace = intent!!.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        when {
            (action == Intent.ACTION_PACKAGE_ADDED && !isReplace) -> {
            }
            (action == Intent.ACTION_PACKAGE_REPLACED) -> {
            }
            (action == Intent.ACTION_PACKAGE_REMOVED && !isReplace) -> {
                val appModule = AppModule()
                appModule.setInstalled(pkg!!,false)
            }
        }

    }

    companion object {
        /**
         * Package broadcasts carry a "package:" data URI, so the filter needs that data scheme to
         * match them. The receiver is never unregistered and lives as long as the given context.
         */
        fun register(context: Context) {
            val myReceiver = InstallReceiver();
            val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            filter.addDataScheme("package")
            context.registerReceiver(myReceiver, filter)
        }
    }
}
