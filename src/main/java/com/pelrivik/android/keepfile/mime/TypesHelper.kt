/*
 * Sorts a file extension into one of six kinds: image, video, audio, apk, archive or document. It
 * gives the answer in three forms: the whole extension set of that kind, a FileCategory, or a
 * string resource for the kind's label. All three methods test the same sets in the same order, so
 * they agree on the kind of any given extension. Keep that order identical across them when you
 * edit.
 */
package com.pelrivik.android.keepfile.mime

import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.model.FileCategory
import com.pelrivik.android.keepfile.model.MsApkInfo
import com.pelrivik.android.keepfile.model.MsAudioInfo
import com.pelrivik.android.keepfile.model.MsDocInfo
import com.pelrivik.android.keepfile.model.MsImageInfo
import com.pelrivik.android.keepfile.model.MsVideoInfo
import com.pelrivik.android.keepfile.model.MsZipInfo

class TypesHelper {
    companion object {

        /**
         * Returns the full set that the extension belongs to. For example, an extension found in
         * videoExtensions returns all of videoExtensions.
         */
        fun getSameTypeExts(ext: String): Set<String> {
            return if (MsImageInfo.imageExtensions.contains(ext)) {
                MsImageInfo.imageExtensions
            } else if (MsVideoInfo.videoExtensions.contains(ext)) {
                MsVideoInfo.videoExtensions
            } else if (MsAudioInfo.audioExtensions.contains(ext)) {
                MsAudioInfo.audioExtensions
            } else if (MsApkInfo.extensions.contains(ext)) {
                MsApkInfo.extensions
            } else if (MsZipInfo.archiveExtensions.contains(ext)) {
                MsZipInfo.archiveExtensions
            } else if (MsDocInfo.allDocExtensions.contains(ext)) {
                MsDocInfo.allDocExtensions
            } else {
                // An unknown extension gives an empty set, never null.
                emptySet()
            }
        }

        /**
         * isFolder is checked first, so a folder is FOLDER whatever its ext is, and ext is then
         * ignored.
         */
        fun getFileCategory(ext: String, isFolder: Boolean = false): FileCategory {
            return if (isFolder) {
                FileCategory.FOLDER
            } else {
                if (MsImageInfo.imageExtensions.contains(ext)) {
                    FileCategory.IMG
                } else if (MsVideoInfo.videoExtensions.contains(ext)) {
                    FileCategory.VIDEO
                } else if (MsAudioInfo.audioExtensions.contains(ext)) {
                    FileCategory.AUDIO
                } else if (MsApkInfo.extensions.contains(ext)) {
                    FileCategory.APK
                } else if (MsZipInfo.archiveExtensions.contains(ext)) {
                    FileCategory.ZIP
                } else if (MsDocInfo.allDocExtensions.contains(ext)) {
                    FileCategory.DOC
                } else {
                    // UNDEFINE here matches homepage_txt_other in getCategoryNameByExt.
                    FileCategory.UNDEFINE
                }
            }
        }

        /**
         * Returns a string resource id for the kind's display label, following the same branch
         * order as getFileCategory.
         */
        fun getCategoryNameByExt(ext: String): Int {
            return if (MsImageInfo.imageExtensions.contains(ext)) {
                R.string.homepage_txt_photo
            } else if (MsVideoInfo.videoExtensions.contains(ext)) {
                R.string.homepage_txt_video
            } else if (MsAudioInfo.audioExtensions.contains(ext)) {
                R.string.homepage_txt_music
            } else if (MsApkInfo.extensions.contains(ext)) {
                R.string.homepage_txt_apk
            } else if (MsZipInfo.archiveExtensions.contains(ext)) {
                R.string.homepage_txt_zip
            } else if (MsDocInfo.allDocExtensions.contains(ext)) {
                R.string.homepage_txt_doc
            } else {
                R.string.homepage_txt_other
            }
        }
    }
}
