/*
 * Folder entry, open for subclassing, adding a childCount starting at zero.
 */
package com.pelrivik.android.keepfile.model

open class MsFolderInfo : MsBaseInfo() {
    override var category: FileCategory = FileCategory.FOLDER
    var childCount: Int = 0
}
