/*
 * Shows the first four entries of a LargeFiles result as a row of square previews with file names,
 * sizing each column to a quarter of the padded screen width. populateBigFiles runs once from init
 * after the layout is inflated. It does not clear vgContainer, so another call appends a second
 * set of tiles. loadPreviewIcon picks each preview from the file type code: the APK's own icon, a
 * Glide load for images, a video frame, or fixed drawables for audio and other files.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.content.pm.PackageManager
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepclean.data.model.LargeFileBean
import com.cylerix.android.keepclean.data.model.LargeFiles
import com.cylerix.android.keepclean.util.FileTypeUtil
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.FileUtils
import com.pelrivik.android.base.utils.GlideUtils
import kotlinx.android.synthetic.main.view_item_bigfile_lite.view.*

class MainBigFileViewLite(context: Context?, largeFiles: LargeFiles) :
    FrameLayout(context ?: BaseApp.getInstance().getApplication()) {

    private var largeFiles: LargeFiles? = null
    private var pm: PackageManager? = null

    init {
        inflate(getContext(), R.layout.view_item_bigfile_lite, this)
        this.largeFiles = largeFiles
        populateBigFiles()
    }

    fun populateBigFiles() {
        val padding = dpToPx(12f)
        vgContainer.setPadding(padding, 0, padding, 0)

        // Example: with a 1080 px screen and 36 px padding, each column is (1080 - 72) / 4 = 252
        // px. The square image box below is that width less dpToPx(14f).
        val mChildWidth = (DeviceUtils.getScreenWidth(context) - padding * 2) / 4
        largeFiles?.run {
            // 展示前4个
            val list = mutableListOf<LargeFileBean>()
            allBeans.forEach {
                if (list.size < 4) {
                    list.add(it)
                }
            }
            for ((i, item) in list.withIndex()) {
                val view = View.inflate(context, R.layout.view_item_main_bigfile, null)
                val flPic = view.findViewById<ViewGroup>(R.id.fly_pic)
                val ivPic = view.findViewById<ImageView>(R.id.ivPic)
                val tvPicName = view.findViewById<TextView>(R.id.tvDesc)
                val tvNum = view.findViewById<TextView>(R.id.tvTotalNum)
                val mock = view.findViewById<View>(R.id.ivMock)

                val paramsDesc = flPic.layoutParams
                // The frame and the ImageView get the same square size, so the preview fills its
                // frame.
                val width = mChildWidth - dpToPx(14f)
                paramsDesc.width = width
                paramsDesc.height = width
                flPic.layoutParams = paramsDesc

                val paramsPic = ivPic.layoutParams
                paramsPic.width = width
                paramsPic.height = width
                ivPic.layoutParams = paramsPic

                loadPreviewIcon(ivPic, item)
                tvPicName.text = FileUtils.getFileName(item.path)
                // Only the last tile can show the overlay, and only when count exceeds four, so
                // the row is then full. Its label counts allBeans beyond four; for example, nine
                // beans give "+5".
                if (i == list.size - 1 && count > 4) {
                    tvNum.visibility = View.VISIBLE
                    mock.visibility = View.VISIBLE
                    tvNum.text = "+${allBeans.size - 4}"
                } else {
                    tvNum.visibility = View.GONE
                    mock.visibility = View.GONE
                }

                val params = ViewGroup.LayoutParams(mChildWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                vgContainer.addView(view, params)
            }
        }
    }

    private fun loadPreviewIcon(ivPic: ImageView, file: LargeFileBean) {
        val path = file.path
        val fileType = FileTypeUtil.getFileType(path)
        // 4: apk, 8: image, 9: video, 10: audio
        when (fileType) {
            4 -> {
                if (null == pm) {
                    pm = BaseApp.getInstance().getApplication().packageManager
                }
                // The icon comes from the bean's apkInfo. When apkInfo or its icon is missing, the
                // ImageView gets a null drawable.
                val drawable = file.apkInfo?.run {
                    if (icon != null) {
                        icon
                    } else null
                }
                if (drawable != null) {
                    ivPic.setImageDrawable(drawable)
                } else ivPic.setImageDrawable(null)
            }

            8 ->
                GlideUtils.loadRandomPlaceholder(path, ivPic)

            9 ->
                ivPic.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND))

            10 ->
                ivPic.setImageDrawable(context.getDrawable(R.drawable.svg_voice))

            else -> {
                ivPic.setImageDrawable(context.getDrawable(R.drawable.ic_advertisingtrash_file))
            }
        }
    }


}
