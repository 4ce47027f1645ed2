/*
 * Wraps an app name as a local model with a toString that prints only the name.
 */
package com.cylerix.android.keepclean.data

import com.pelrivik.android.base.BaseLocalModel

data class PermissionsApp(
	var name: String
) : BaseLocalModel() {

	override fun toString(): String {
		return "PermissionsApp(name=$name)"
	}
}
