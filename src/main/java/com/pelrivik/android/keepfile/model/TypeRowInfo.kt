package com.pelrivik.android.keepfile.model

/**
 * description ： 文件类型
 */
class TypeRowInfo(
    val extSet: Set<String>,
    category: FileCategory,
    rowName: String,
    files: MutableList<MsBaseInfo>
) : RowInfo(category, rowName, files)
