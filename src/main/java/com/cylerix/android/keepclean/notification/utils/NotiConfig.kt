/*
 * Holds the flag that NotificationPostTool reads to decide whether to show an activity.
 */
package com.cylerix.android.keepclean.notification.utils

object NotiConfig {

    var enabled: Boolean = false

    fun applyEnabled(enabled: Boolean) {
    }

}
