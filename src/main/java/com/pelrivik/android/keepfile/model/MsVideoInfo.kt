/*
 * Video entry with seven recognised extensions and a duration starting at zero.
 */
package com.pelrivik.android.keepfile.model

class MsVideoInfo : MsBaseInfo() {

    companion object {
        val videoExtensions = setOf("mp4", "3gp", "avi", "wmv", "mov", "m4v", "mkv")
    }

    var duration: Long = 0
    override var category: FileCategory = FileCategory.VIDEO
}
