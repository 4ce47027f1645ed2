/*
 * Holds one small image or video thumbnail cell. It inflates its layout and exposes the child
 * views so callers can bind cover art and the check state. setType switches the video overlay on
 * or off, and setVideoInfo fills the size and duration text.
 */
package com.pelrivik.android.keepfile.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.ConvertUtils

class ImgOrVideoItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val ivCover:ImageView
    val ivCheck:ImageView
    val ivPlay:ImageView
    val checkBox:CheckBox
    val tvSize:TextView
    val tvDuration:TextView
    val vMask:View

    init {
        // attachToRoot is true, so the inflated children sit under this ConstraintLayout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.item_small_img_video, this, true)

        ivCover = findViewById(R.id.iov_iv_cover)
        ivCheck = findViewById(R.id.iov_iv_check)
        ivPlay = findViewById(R.id.iov_iv_play)
        checkBox = findViewById(R.id.iov_cb)
        tvSize = findViewById(R.id.iov_tv_size)
        tvDuration = findViewById(R.id.iov_tv_duration)
        vMask = findViewById(R.id.v_video_mask)
    }

    /**
     * 设置图片或者是视频
     * @param isVideo True:是视频;False:是图片
     */
    fun setType(isVideo:Boolean) {
        // For an image, the mask, the play icon and the size text are all GONE; for a video they
        // are VISIBLE.
        val visibility = if(isVideo) View.VISIBLE else View.GONE
        vMask.visibility = visibility
        ivPlay.visibility = visibility
        tvSize.visibility = visibility
        // The duration text is hidden for both types, even though setVideoInfo still fills it.
        tvDuration.visibility = View.GONE // 视频时长不显示
    }

    /**
     * 设置视频的信息
     * @param videoSize 视频的大小，传入的是字节
     * @param videoDuration 视频的时长，传入的是毫秒
     */
    fun setVideoInfo(videoSize:Long, videoDuration: Long) {
        tvSize.text = ConvertUtils.byte2FitMemorySize(videoSize, 2)
        // Milliseconds become whole seconds by integer division before formatting, e.g. 65500
        // becomes 65.
        tvDuration.text = ConvertUtils.formatDuration(videoDuration/1000)
    }
}
