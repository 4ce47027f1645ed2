/*
 * Shows up to four installed apps from a PackageInfo list as a row of icons, reusing the big-file
 * container layout and the same quarter-width columns. populateApps runs once from init and
 * appends tiles without clearing vgContainer. When the list holds more than four apps, the fourth
 * icon carries an overlay with a "+N" count of the rest.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.DeviceUtils
import kotlinx.android.synthetic.main.view_item_bigfile_lite.view.*

class MainRamCleanViewLite(context: Context?, apps: java.util.ArrayList<PackageInfo>) :
    FrameLayout(context ?: BaseApp.getInstance().getApplication()) {

    private var apps: java.util.ArrayList<PackageInfo> = java.util.ArrayList()

    var pm: PackageManager? = null

    init {
        inflate(getContext(), R.layout.view_item_bigfile_lite, this)
        this.apps = apps
        // pm comes from the passed context. When that context is null, pm stays null and every
        // icon lookup yields no drawable.
        this.pm = context?.packageManager
        populateApps()
    }

    fun populateApps() {
        val margin = dpToPx(10f)
        val padding = dpToPx(12f)
        vgContainer.setPadding(padding, 0, padding, 0)

        val mChildWidth = (DeviceUtils.getScreenWidth(context) - padding * 2) / 4
        apps?.run {
            // 展示前4个
            val list = mutableListOf<PackageInfo>()
            forEach {
                if (list.size < 4) {
                    list.add(it)
                }
            }
            for ((i, item) in list.withIndex()) {
                val view = View.inflate(context, R.layout.view_item_main_card, null)
                val ivPic = view.findViewById<ImageView>(R.id.ivPic)
                val tvNum = view.findViewById<TextView>(R.id.tvTotalNum)
                val mock = view.findViewById<View>(R.id.ivMock)

                val paramsPic = ivPic?.layoutParams
                // Icons are square: one column wide, less a 10dp margin.
                paramsPic?.width = mChildWidth - margin
                paramsPic?.height = mChildWidth - margin
                ivPic?.layoutParams = paramsPic

                try {
                    // getApplicationIcon throws when a package is no longer installed. The
                    // throwable is caught, so one missing app does not stop the remaining tiles.
                    ivPic?.setImageDrawable(pm?.getApplicationIcon(item.packageName))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                // Example: seven apps give four tiles, with "+3" on the last one.
                if (i == list.size - 1 && apps.size > 4) {
                    tvNum?.visibility = View.VISIBLE
                    tvNum?.text = "+${apps.size - 4}"
                    mock?.visibility = View.VISIBLE
                } else {
                    tvNum?.visibility = View.GONE
                    mock?.visibility = View.GONE
                }

                val params = ViewGroup.LayoutParams(mChildWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                vgContainer?.addView(view, params)
            }
        }
    }
}
