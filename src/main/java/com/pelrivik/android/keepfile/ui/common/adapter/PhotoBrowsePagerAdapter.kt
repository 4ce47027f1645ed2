/*
 * Shows each string item as an image in a zoomable PhotoView page, loaded through GlideUtils with
 * a large placeholder. createView inflates a page, bindView caches the page's PhotoView in a
 * holder on the view tag and then loads the image, and finishUpdate wires tap listeners on every
 * tagged child. All taps go to one optional PhoneCallable set through setPhoneCallable.
 */
package com.pelrivik.android.keepfile.ui.common.adapter

import android.annotation.TargetApi
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cylerix.android.keepfile.R
import com.syvitia.common.DeviceUtil
import com.pelrivik.android.base.coustom.view.adapter.base.BasePagerAdapter
import com.pelrivik.android.base.utils.GlideUtils
import uk.co.senab.photoview.PhotoView

open class PhotoBrowsePagerAdapter : BasePagerAdapter<String>() {
    /**
     * Created on first use from the first parent's context, then reused for every later page.
     */
    private var inflater: LayoutInflater? = null
    private var callback: PhoneCallable? = null

    //View的holder类
    inner class ViewHolderByImage {
        lateinit var photoView: PhotoView
    }

    override fun createView(parent: ViewGroup?): View {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent?.context)
        }
        return inflater!!.inflate(R.layout.item_photo_browse, parent, false)
    }

    override fun bindView(t: String?, view: View?, position: Int) {
        if (view == null) {
            return
        }
        // The holder lives in the view's tag, so findViewById runs only once per inflated page;
        // any non-null tag is assumed to be a ViewHolderByImage.
        var holder: ViewHolderByImage? = null
        if (view.tag != null) {
            holder = view.tag as ViewHolderByImage
        } else {
            holder = ViewHolderByImage()
            holder.photoView = view.findViewById<View>(R.id.iv_photo) as PhotoView
            view.tag = holder
        }
        // Passing false makes the PhotoView use a software layer on Honeycomb and later.
        applyLayerType(holder.photoView, false)
        holder?.photoView?.scaleType = ImageView.ScaleType.FIT_CENTER
        // The image source comes from getItem(position) rather than from the t argument.
        GlideUtils.loadWithPlaceholder(getItem(position), holder?.photoView, R.drawable.bg_big_placeholder)
    }

    /**
     * Listeners are set again on every child after each update pass, so newly bound pages also
     * forward taps; pages not yet bound, with a null tag, are skipped.
     */
    override fun finishUpdate(view: ViewGroup) {
        super.finishUpdate(view)
        val childCount = view.childCount
        for (index in 0 until childCount) {
            val childAt = view.getChildAt(index)
            if (childAt.tag != null) {
                val holder = childAt.tag as ViewHolderByImage
                // A tap on the photo or on the area around it both call onPhotoTap; with no
                // callback set, taps do nothing.
                holder.photoView.setOnPhotoTapListener { view, x, y ->
                    callback?.onPhotoTap()
                }
                holder.photoView.setOnViewTapListener { view, x, y ->
                    callback?.onPhotoTap()
                }
            }
        }
    }

    /**
     * 增加硬件加速支持
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    fun applyLayerType(view: View, hasHardWare: Boolean) {
        // Below Honeycomb the layer type is left unchanged.
        if (DeviceUtil.isHoneycombOrLater()) {
            if (hasHardWare) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    fun setPhoneCallable(callback: PhoneCallable?) {
        this.callback = callback
    }

    override fun getDataList(): MutableList<String> = mData

    interface PhoneCallable {
        fun onPhotoTap()
    }
}
