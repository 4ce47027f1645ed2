/*
 * Archive entry; archiveExtensions equals the union of the three single-format sets below it.
 */
package com.pelrivik.android.keepfile.model

class MsZipInfo : MsFileInfo() {

    companion object {
        val archiveExtensions = setOf("zip", "rar", "7z")
        val zipExtensions = setOf("zip")
        val rarExtensions = setOf("rar")
        val sevenZipExtensions = setOf("7z")
    }

    override var category = FileCategory.ZIP
}
