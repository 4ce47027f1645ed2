/*
 * Holds a mode, a background-permission display flag, an RxBaseActivity and a StatusCallBack, and
 * defines no behavior of its own.
 */
package com.cylerix.android.keepclean.widget

import android.widget.FrameLayout

import com.pelrivik.android.base.RxBaseActivity

class PermissionControllView protected constructor() : FrameLayout(null) {
    var mode = 0
    var needDisplayBackgroundPermission = false

    var activity: RxBaseActivity? = null
    var statusCallBack: StatusCallBack? = null

    interface StatusCallBack

    companion object
}
