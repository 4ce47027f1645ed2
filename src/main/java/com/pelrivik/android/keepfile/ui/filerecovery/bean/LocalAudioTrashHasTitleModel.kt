/*
 * Holds the trash audio beans for one creation time, and compareTo reverses the natural order so
 * sorting puts the newest group first.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.bean

import java.io.Serializable

/**
 * 垃圾音频分组
 *
 * @param createTime 创建时间
 */
class LocalAudioTrashHasTitleModel (
    var list : ArrayList<TrashAudioBean>,
    var createTime : Long = 0L ) : Serializable, Comparable<LocalAudioTrashHasTitleModel> {

    override fun compareTo(other: LocalAudioTrashHasTitleModel): Int {
        // For example, groups with createTime 200 and 100 return negative here, so 200 sorts
        // ahead.
        return other.createTime.compareTo(createTime)//降序
    }
}
