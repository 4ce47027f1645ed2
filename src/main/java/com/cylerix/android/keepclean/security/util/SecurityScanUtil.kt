/*
 * Turns the scan engine's ignored threats into Security list items and tells ad items apart from
 * the others.
 */
package com.cylerix.android.keepclean.security.util

import android.content.Context
import com.cylerix.android.keepclean.data.Security
import com.cylerix.android.keepclean.security.ScanEngineUtils

fun getThreatCount() = ScanEngineUtils.getIgnoredThreats().size

fun getSecurityList(context: Context): List<Security> {
    return ArrayList()
}

fun getEmptySecurityListFor(context: Context): List<Security> {
    return ArrayList()
}

fun buildSecurityList(): List<Security> {
    // Each threat becomes an item of type 10 if it is an application, else type 11.
    return ScanEngineUtils.getIgnoredThreats().map { Security().apply { type = if (it.isApplication()) 10 else 11; threatInfo = it; } }.toMutableList()
}

fun getSafeCount(context: Context): Int {
    return 0
}

fun isNotAdSecurity(_security: Security?): Boolean {
    // A null item counts as not an ad.
    return _security?.let { 7 != it.type } ?: true
}

fun getRiskCount(context: Context) = 0
