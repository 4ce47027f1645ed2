package com.pelrivik.android.keepfile.model

/**
 * description ： 最近一段时间内的文件
 */

class RecentRowInfo(
    path: String,
    pkg: String,
    category: FileCategory,
    rowName: String,
    files: MutableList<MsBaseInfo>
) : FolderRowInfo(path, pkg, category, rowName, files)
