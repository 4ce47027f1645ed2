/*
 * Wraps a nullable list of threat records as a local model.
 */
package com.cylerix.android.keepclean.data

import com.pelrivik.android.base.BaseLocalModel

class ThreatInfoList(
        var list: ArrayList<ThreatInfo>? = null
): BaseLocalModel()
