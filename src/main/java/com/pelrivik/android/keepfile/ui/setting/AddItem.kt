package com.pelrivik.android.keepfile.ui.setting

/**
 * The view type comes from the constructor (default 0), and null is always passed to UploadItem.
 */
class AddItem(private val itemType: Int = 0) : UploadItem(null) {
    override fun getItemType(): Int {
        return itemType
    }
}
