/*
 * Base row model that groups files under one category and row name.
 */
package com.pelrivik.android.keepfile.model

/**
 * 一行内容包含的信息：类别、rowName（也就是一行的名称）以及这一行对应的文件列表
 */

open class RowInfo(val category: FileCategory, val rowName: String, val files: MutableList<MsBaseInfo>) {

    /**
     * Open so subclasses can override it; every row starts unselected.
     */
    open var isSelected = false
}
