/*
 * Lists apps as search results: each PkgInfo fills the icon and name views of item_search_app, and
 * implementing LoadMoreModule turns on the base adapter's load-more support for this list.
 */
package com.pelrivik.android.keepfile.widget.adapter

import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.keepfile.model.PkgInfo

class SearchAppAdapter:
BaseQuickAdapter<PkgInfo, BaseViewHolder>(R.layout.item_search_app), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: PkgInfo) {
        item?.let {
            helper.setImageDrawable(R.id.iv_icon, it.icon)
            helper.setText(R.id.tv_name, it.appName)
        }
    }
}
