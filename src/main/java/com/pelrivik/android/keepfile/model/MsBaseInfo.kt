/*
 * Serializable base for file, folder and volume entries, holding shared metadata; the companion
 * factory maps each FileCategory to the subclass whose category matches.
 */
package com.pelrivik.android.keepfile.model

import java.io.Serializable

abstract class MsBaseInfo : Serializable {
    abstract var category: FileCategory
    /**
     * Counts an entry as hidden when displayName starts with a dot, e.g. ".nomedia".
     */
    open fun isHidden(): Boolean {
        return displayName.startsWith(".")
    }
    open var check: Boolean = false
    var dateModifiedInSeconds: Long = 0
    var size: Long = 0
    var mediaId: Long? = 0
    var displayName: String = ""
    var data: String = ""
    var ext: String = ""
    var showMoreIcon: Boolean = true


    companion object {
        /**
         * The when has no else, so each FileCategory value needs a branch; UNDEFINE gives a plain
         * MsFileInfo.
         */
        fun newInstance(category: FileCategory): MsBaseInfo {
            return when (category) {
                FileCategory.IMG -> MsImageInfo()
                FileCategory.VIDEO -> MsVideoInfo()
                FileCategory.DOC -> MsDocInfo()
                FileCategory.AUDIO -> MsAudioInfo()
                FileCategory.APK -> MsApkInfo()
                FileCategory.ZIP -> MsZipInfo()
                FileCategory.UNDEFINE -> MsFileInfo()
                FileCategory.FOLDER -> MsFolderInfo()
                FileCategory.VOLUME -> MsVolumeInfo()
            }
        }
    }
}
