/*
 * Event bean that pairs optional threat info with an optional list of AppInfo entries; both
 * default to null.
 */
package com.cylerix.android.keepclean.data

import com.cylerix.android.keepclean.data.model.AppInfo
import com.pelrivik.android.base.BaseEventBean

data class Security(
	var threatInfo: ThreatInfo? = null,
	var list: List<AppInfo>? = null
) : BaseEventBean() {

	override fun toString(): String {
		return "Security(threatInfo=$threatInfo, list=$list)"
	}
}
