/*
 * Holds a list of collected media items and their integer collect type.
 */
package com.cylerix.android.keepclean.special.command

import com.cylerix.android.keepclean.bean.Media
import kotlin.jvm.JvmField

class AppSpecialCollectNewFileCommand constructor(@JvmField var collectList: List<Media>, @JvmField var collectType: Int)
