/*
 * Holds the security and threat lists and a loaded flag as singleton state, which every caller
 * shares until clearData resets it.
 */
package com.cylerix.android.keepclean.security

import com.cylerix.android.keepclean.data.Security
import com.cylerix.android.keepclean.data.ThreatInfo
import java.util.ArrayList
import kotlin.jvm.JvmField

object SecurityDataHelper {

    private var securityList: ArrayList<Security>? = null

    /**
     * Exposed to Java as a plain static field, with no getter or setter.
     */
    @JvmField
    var threatList: ArrayList<ThreatInfo>? = null

    private var loaded = false

    fun setSecurityList(data: ArrayList<Security>?) {
        securityList = data
    }

    fun getSecurityList(): ArrayList<Security>? {
        return securityList
    }

    fun clearData() {
        // Clears each list before dropping it, so callers still holding the list then see it
        // empty.
        securityList?.clear()
        securityList = null

        threatList?.clear()
        threatList = null

        loaded = false
    }

    fun getLoaded(): Boolean {
        return loaded
    }

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }
}
