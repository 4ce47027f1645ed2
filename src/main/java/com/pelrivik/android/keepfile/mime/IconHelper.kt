/*
 * Maps a file extension to the drawable used as its icon. It tests the extension against the
 * extension sets kept on the media info models, in a fixed order. The first set that matches
 * decides the icon, so the order of the branches matters whenever sets overlap.
 */
package com.pelrivik.android.keepfile.mime

import androidx.annotation.DrawableRes
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.model.MsApkInfo
import com.pelrivik.android.keepfile.model.MsAudioInfo
import com.pelrivik.android.keepfile.model.MsDocInfo
import com.pelrivik.android.keepfile.model.MsImageInfo
import com.pelrivik.android.keepfile.model.MsVideoInfo
import com.pelrivik.android.keepfile.model.MsZipInfo

class IconHelper {

    companion object {

        /**
         * Matching is a plain contains on each set, so the case of the extension and any leading
         * dot must match how the sets store it.
         */
        @DrawableRes
        fun getIconResource(ext: String): Int {
            return if (MsImageInfo.imageExtensions.contains(ext)
                || MsVideoInfo.videoExtensions.contains(ext)
            ) {
                // Images and videos share one icon, and the final fallback returns the same icon.
                R.drawable.home_ic_position
            } else if (MsApkInfo.extensions.contains(ext)) {
                R.drawable.home_ic_apk
            } else if (MsZipInfo.zipExtensions.contains(ext)) {
                // Archives are split by format: zip, rar and 7z each get their own icon, checked
                // in that order.
                R.drawable.home_ic_zip
            } else if (MsZipInfo.rarExtensions.contains(ext)) {
                R.drawable.home_ic_rar
            } else if (MsZipInfo.sevenZipExtensions.contains(ext)) {
                R.drawable.home_ic_72
            } else if (MsAudioInfo.mp3Extensions.contains(ext)) {
                // Audio is split as well: mp3 and wav get specific icons, and the remaining audio
                // falls to a generic music icon.
                R.drawable.home_ic_mp3
            } else if (MsAudioInfo.wavExtensions.contains(ext)) {
                R.drawable.home_ic_wav
            } else if (MsAudioInfo.otherAudioExtensions.contains(ext)) {
                R.drawable.home_ic_music
            } else if (MsDocInfo.pdfExtensions.contains(ext)) {
                R.drawable.home_ic_pdf
            } else if (MsDocInfo.txtExtensions.contains(ext)) {
                R.drawable.home_ic_txt
            } else if (MsDocInfo.docExtensions.contains(ext)) {
                R.drawable.home_ic_doc
            } else if (MsDocInfo.pptExtensions.contains(ext)) {
                R.drawable.home_ic_ppt
            } else if (MsDocInfo.excelExtensions.contains(ext)) {
                R.drawable.home_ic_xls
            } else if (MsDocInfo.cadExtensions.contains(ext)) {
                // CAD files reuse the generic documentation icon.
                R.drawable.home_ic_documentation
            } else {
                // An extension found in none of the sets gets the same icon as images and videos.
                R.drawable.home_ic_position
            }
        }
    }
}
