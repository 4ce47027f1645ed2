/*
 * Holds the trash video beans for one creation time, and compareTo reverses the order so sorting
 * lists the newest group first.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.bean

import java.io.Serializable

/**
 * 垃圾视频分组
 *
 * @param createTime 创建时间
 */
class LocalVedioTrashHasTitleModel (
    var list : ArrayList<TrashVedioBean>,
    var createTime : Long = 0L ) : Serializable, Comparable<LocalVedioTrashHasTitleModel> {

    override fun compareTo(other: LocalVedioTrashHasTitleModel): Int {
        return other.createTime.compareTo(createTime)//降序
    }
}
