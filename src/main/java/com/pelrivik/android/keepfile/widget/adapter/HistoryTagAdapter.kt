/*
 * Shows a list of plain strings as tags, writing each string into the tv_tag text view of the
 * item_search_tag layout.
 */
package com.pelrivik.android.keepfile.widget.adapter

import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HistoryTagAdapter:
BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_tag) {

    companion object {}

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_tag, item ?: "")
    }
}
