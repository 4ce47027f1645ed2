/*
 * Extends CategoryAdapter so that a tapped folder, after the base click handling runs, also posts
 * a ToFileManagerEvent carrying the folder's data over RxBus.
 */
package com.pelrivik.android.keepfile.widget.adapter

import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.event.ToFileManagerEvent
import com.pelrivik.android.keepfile.model.MsFolderInfo

class SearchFolderAdapter : CategoryAdapter() {
    override fun onFolderClicked(info: MsFolderInfo) {
        super.onFolderClicked(info)
        RxBus.getInstance().post(ToFileManagerEvent(info.data))
    }
}
