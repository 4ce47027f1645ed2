/*
 * Load-more footer for the list adapter. It inflates one layout and returns its empty_view for
 * every load state, so loading, complete, end and failure all look the same.
 */
package com.pelrivik.android.keepfile.widget.adapter.view

import android.view.View
import android.view.ViewGroup
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class EmptyLoadMoreView : BaseLoadMoreView() {
    override fun getRootView(parent: ViewGroup): View {
        return parent.getItemView(R.layout.layout_empty_load_more_view)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        // All four state getters return this same view, so every state shows or hides one shared
        // view.
        return holder.getView(R.id.empty_view)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.empty_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.empty_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.empty_view)
    }
}
