/*
 * Binds each TrashFileModel into a square grid cell. convert first sizes the cell's ImageView to a
 * third of the screen width minus 30dp. It then has Glide load the file path as a bitmap into it,
 * with a random placeholder color, a 72x72 decode size and center crop. Models without a file path
 * are skipped before the view is touched.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.adapter

import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout

import com.cylerix.android.keepfile.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.common.DisplayUtil
import com.pelrivik.android.base.utils.RandomColorUtils
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashFileModel

class LocalSubImageAdapter :BaseQuickAdapter<TrashFileModel, BaseViewHolder>(R.layout.item_local_sub_image) {


    private var tag : String? = null

    override fun convert(helper: BaseViewHolder, model: TrashFileModel) {

        if(model == null){
            return
        }

        // Returning here leaves a recycled view with the size and image of whatever item it showed
        // before.
        val filePath = model.filePath?:return


        val view = helper.getView<ImageView>(R.id.trash_image)
        val viewLayoutParams = view.layoutParams as LinearLayout.LayoutParams
        // three square items per row, minus the side margins
        val itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(30f)) / 3
        // Integer division, e.g. 1080px screen and 30dp = 90px at density 3 gives (1080 - 90) / 3
        // = 330px.
        viewLayoutParams.height = itemWidth
        viewLayoutParams.width = itemWidth
        view.layoutParams = viewLayoutParams
        view.setOnClickListener { }


        Log.i(tag, "LocalSubImageAdapter  filePath is:${model.filePath}")
        val requestOptions = RequestOptions()
                .placeholder(RandomColorUtils.getRandomColor())
                .override(72,72)
        try {
            requestOptions.centerCrop()
        }  catch (e : Exception){
        }

        if(view !=null){
            Glide.with(context)
                    .asBitmap()
                    .load(filePath)
                    .apply(requestOptions)
                    .into(view)
        }
    }
}
