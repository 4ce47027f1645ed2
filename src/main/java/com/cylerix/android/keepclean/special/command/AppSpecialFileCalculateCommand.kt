/*
 * Carries either one Media item or a Media list with a type, plus a flag; the list constructor
 * leaves media null, and the single-item form keeps type 0.
 */
package com.cylerix.android.keepclean.special.command

import com.cylerix.android.keepclean.bean.Media
import kotlin.jvm.JvmField

class AppSpecialFileCalculateCommand constructor(media: Media?, flag: Boolean) {

    @JvmField
    var media: Media? = media
    @JvmField
    var flag: Boolean = flag

    @JvmField
    var mediaList: List<Media>? = null
    var type: Int = 0
        private set

    constructor(mediaList: List<Media>?, type: Int, flag: Boolean) : this(null, flag) {
        this.mediaList = mediaList
        this.type = type
    }

}
