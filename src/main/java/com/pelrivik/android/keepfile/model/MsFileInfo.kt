/*
 * Generic file entry; unrecognised files keep UNDEFINE, subclasses override category.
 */
package com.pelrivik.android.keepfile.model

open class MsFileInfo : MsBaseInfo() {
    override var category: FileCategory = FileCategory.UNDEFINE
}
