/*
 * Image entry, recognised by six extensions including webp and bmp.
 */
package com.pelrivik.android.keepfile.model

class MsImageInfo : MsBaseInfo() {
    companion object {
        val imageExtensions = setOf("jpg", "jpeg", "gif", "png", "webp", "bmp")
    }

    override var category: FileCategory = FileCategory.IMG
}
