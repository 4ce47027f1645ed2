/*
 * Shows a native ad inside the layout_ad container and replaces any earlier ad view on each bind.
 * Views are looked up once and cached by id. The lister lambda lets the adapter destroy the
 * current ad view and drop its reference.
 */
package com.cylerix.android.keepclean.security.adapter.vh

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.cylerix.android.keepclean.data.Security
import com.jalvator.ads.optAdApi.renderview.IRenderView
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.ad.AdHelper

class SecurityAdNewViewHolder(context: Context?) : BaseHolder<Security>(context) {

    private var renderView: IRenderView? = null


    val lister = {
        renderView?.destroy()
        renderView = null
    }

    override fun setData(security: Security?) {
        // Destroys the ad from an earlier bind before a new one is requested into the same
        // container.
        renderView?.destroy()
        findCachedView(R.id.layout_ad)?.let {
            it.visibility = View.GONE
        }
        findCachedView(R.id.layout_ad)?.let { container->
            renderView = AdHelper.showNative2New(container as RelativeLayout, null, "Virus_Scan_Native", true){}
        }
    }

    private val viewCache = mutableMapOf<Int, View?>()

    fun findCachedView(id: Int):View? {
        var cachedView = viewCache[id]
        // A null lookup is not cached, so a missing view is searched for again on later calls.
        if (cachedView == null) {
            cachedView = findViewById(id)
            if (cachedView != null) {
                viewCache[id] = cachedView
            }
        }
        return cachedView
    }

    override fun getLayoutId(): Int =
        com.cylerix.android.keepfile.R.layout.item_security_ad2_new
}
