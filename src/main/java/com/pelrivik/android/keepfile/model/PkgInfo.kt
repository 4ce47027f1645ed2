/*
 * Immutable value pairing an Intent with activity, package and app names, an icon and a last
 * update time.
 */
package com.pelrivik.android.keepfile.model

import android.content.Intent
import android.graphics.drawable.Drawable

data class PkgInfo(
    val intent: Intent,
    val activityName: String,
    val packageName: String,
    val appName: String,
    val icon: Drawable,
    val lastUpdateTime: Long
    )
