/*
 * Shows a floating window with a storage text loaded from SpaceModule, plus close, view-detail and
 * do-not-disturb controls. The constructor subscribes to the space query and wires the three click
 * listeners through findCachedView, which memoizes lookups in viewCache. Each click handler first
 * passes a fast-click guard. Close and view-detail both end by removing the window.
 */
package com.pelrivik.android.keepfile.ui.common

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseFloatView
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.manager.SettingManager
import com.pelrivik.android.keepfile.module.SpaceModule
import com.pelrivik.android.keepfile.ui.storage.StorageDailyActivity

class FWindowStorage(context: Context) : BaseFloatView(context) {

    /**
     * Filled only by findCachedView; ids whose lookup returned null are never stored.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    init {
        // The emitted string becomes the tvFunction text; an error only prints its stack trace.
        SpaceModule().getSpace()
            .compose(RxJavaEt.getIo2MainObsT<String>())
            .subscribe({
                setFunctionText(it)
            }, {
                logError(it)
            })
        (findCachedView(R.id.ivClose) as AppCompatImageView).setOnClickListener { onCloseClick(it) }
        (findCachedView(R.id.tvViewDetail) as TextView).setOnClickListener {
            onViewDetailClick(
                context,
                it
            )
        }
        (findCachedView(R.id.ivNotdisturb) as AppCompatImageView).setOnClickListener {
            onNotDisturbClick(it)
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fwindow_storage
    }

    private fun setFunctionText(sizeStr: String) {
        (findCachedView(R.id.tvFunction) as TextView).text = sizeStr
    }

    /**
     * Left empty, so a back key press does nothing in this window.
     */
    protected override fun onBackKeyPressed() {}
    private fun onNotDisturbClick(view: View?) {
        if (CommonUtil.isFastClick()) {
            return
        }
        // The icon's selected flag is the only state read. When it is selected, icon and label are
        // cleared and true is stored; otherwise both are selected and false is stored.
        if ((findCachedView(R.id.ivNotdisturb) as AppCompatImageView).isSelected) {
            (findCachedView(R.id.ivNotdisturb) as AppCompatImageView).isSelected = false
            (findCachedView(R.id.tvNotdisturb) as TextView).isSelected = false
            SettingManager.updateFileReport(true)
        } else {
            (findCachedView(R.id.ivNotdisturb) as AppCompatImageView).isSelected = true
            (findCachedView(R.id.tvNotdisturb) as TextView).isSelected = true
            SettingManager.updateFileReport(false)
        }
    }

    private fun onViewDetailClick(context: Context, view: View?) {
        if (CommonUtil.isFastClick()) {
            return
        }
        val intent = Intent(context, StorageDailyActivity::class.java)
        // Required because the context handed to this view need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        removeFromWindow()
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
    }

    private fun onCloseClick(view: View?) {
        if (CommonUtil.isFastClick()) {
            return
        }
        removeFromWindow()
    }

    // Looks a view up by id and keeps it for later lookups
    fun findCachedView(resId: Int): View? {
        // Only non-null results are cached, so a missing id is searched again and returns null on
        // every call.
        var view = this.viewCache.get(Integer.valueOf(resId))
        return if (view == null) {
            val foundView = findViewById<View>(resId)
            if (foundView == null) {
                null
            } else {
                this.viewCache.put(Integer.valueOf(resId), foundView)
                foundView
            }
        } else view
    }
}
