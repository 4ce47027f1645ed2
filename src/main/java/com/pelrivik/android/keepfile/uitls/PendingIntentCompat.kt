/*
 * Default PendingIntent flags: FLAG_IMMUTABLE on API 31 and later, where a mutability flag is
 * required, otherwise none.
 */
package com.pelrivik.android.keepfile.uitls

import android.app.PendingIntent
import android.os.Build

object PendingIntentCompat {
    fun defaultFlags(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }
    }
}
