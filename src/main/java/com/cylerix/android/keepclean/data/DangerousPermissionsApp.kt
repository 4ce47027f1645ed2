/*
 * Describes an app by name, package name, optional icon bytes and a count defaulting to 0.
 * toString prints the icon contents through Arrays.toString.
 */
package com.cylerix.android.keepclean.data

import com.pelrivik.android.base.BaseLocalModel

import java.util.Arrays

data class DangerousPermissionsApp(
	var name: String,
	var packageName: String,
	var icon: ByteArray?,
	var count: Int = 0
) : BaseLocalModel() {

	override fun toString(): String {
		return "DangerousPermissionsApp(name=$name, packageName=$packageName, icon=${Arrays.toString(icon)}, count=$count)"
	}
}
