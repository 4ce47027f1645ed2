/*
 * Holds the trash image beans for one creation time, and compareTo reverses the order so sorting
 * lists the newest group first.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.bean

import java.io.Serializable

/**
 * 垃圾图片分组
 *
 * @param createTime 创建时间
 */
class LocalTrashHasTitleModel (
    var list : ArrayList<TrashImageBean>,
    var createTime : Long = 0L ) : Serializable, Comparable<LocalTrashHasTitleModel> {

    override fun compareTo(other: LocalTrashHasTitleModel): Int {
        return other.createTime.compareTo(createTime)//降序
    }
}
