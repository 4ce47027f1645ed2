/*
 * Feeds Security items into a RecyclerView and picks a holder for each item by its type field:
 * type 7 gets a SecurityAdNewViewHolder, and every other type gets a SecurityViewHolder. Each ad
 * holder's release callback is collected, so invokeListeners can destroy all their ad views at
 * once. The two-click listener must be set before holders are created, because it is copied into
 * each SecurityViewHolder only when that holder is built.
 */
package com.cylerix.android.keepclean.security.adapter

import android.view.ViewGroup
import com.cylerix.android.keepclean.data.Security
import com.cylerix.android.keepclean.security.adapter.vh.SecurityAdNewViewHolder
import com.cylerix.android.keepclean.security.adapter.vh.SecurityViewHolder
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.pelrivik.android.base.utils.ObjectUtils

class SecurityAdapter : BaseRecyclerAdapter<Security, BaseHolder<Security>>() {

    /**
     * Holds the release callback of every ad holder this adapter creates; this class only adds
     * entries and never removes them.
     */
    private val listeners = mutableListOf<() -> Unit>()
    private var twoClickListener: SecurityViewHolder.OnTwoClickListener? = null

    fun invokeListeners() {
        listeners.forEach { it.invoke() }
    }

    override fun getItemViewType(position: Int): Int {
        // An empty data list or a position at or past itemCount falls back to the base view type,
        // and so does a null item.
        return if (!ObjectUtils.isEmpty(getData()) && itemCount > position) {
            val baseEventBean = getData()[position]
            if (baseEventBean == null)
                super.getItemViewType(position)
            else
                baseEventBean.type
        } else {
            super.getItemViewType(position)
        }
    }

    fun setOnTwoClickListener(listener: SecurityViewHolder.OnTwoClickListener?) {
        this.twoClickListener = listener

    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BaseHolder<Security> {
        return if (viewType == 7) {
            SecurityAdNewViewHolder(parent.context).apply {
                listeners.add(lister)
            }
        } else {
            SecurityViewHolder(parent.context).apply {
                setOnTwoClickListener(twoClickListener)
            }
        }
    }

    override fun onBindHolder(holder: BaseHolder<Security>?, `object`: Security?, position: Int) {
        holder?.setData(`object`)
    }

}
