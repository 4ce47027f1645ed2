/*
 * A Serializable holder for a nullable, mutable list of AppSpecialTrash entries.
 */
package com.cylerix.android.keepclean.special.clean

import com.cylerix.android.keepclean.data.model.AppSpecialTrash
import java.io.Serializable

data class AppSpecialTrashList(var list: ArrayList<AppSpecialTrash>? = null) : Serializable {
}
