/*
 * Serializable holder for an optional Media list, null by default.
 */
package com.cylerix.android.keepclean.special.clean

import com.cylerix.android.keepclean.bean.Media
import java.io.Serializable

data class MediaList(var list: ArrayList<Media>? = null) : Serializable
