/*
 * UploadItem whose itemType is the type passed in, zero by default.
 */
package com.pelrivik.android.keepfile.ui.setting

class AddItem(private val type: Int = 0) : UploadItem() {
    override val itemType: Int get() {
        return type
    }
}
