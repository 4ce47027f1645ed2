/*
 * Carries a list of package names as a scan request, printed by toString.
 */
package com.cylerix.android.keepclean.data

data class AppManageScanCommand(var pkgList: List<String>) {

	override fun toString(): String {
		return "AppManageScanCommand(pkgList=$pkgList)"
	}

}
