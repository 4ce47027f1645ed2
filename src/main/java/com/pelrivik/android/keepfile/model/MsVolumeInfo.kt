/*
 * Storage volume entry that never reports hidden, whatever displayName holds, and records
 * removability.
 */
package com.pelrivik.android.keepfile.model

class MsVolumeInfo : MsBaseInfo() {
    override fun isHidden(): Boolean {
        return false
    }

    override var category: FileCategory = FileCategory.VOLUME

    var isRemovable:Boolean = false
}
