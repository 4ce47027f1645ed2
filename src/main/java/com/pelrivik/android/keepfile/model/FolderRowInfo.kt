/*
 * Folder-bound row adding path and pkg; category, rowName and files pass to RowInfo.
 */
package com.pelrivik.android.keepfile.model

open class FolderRowInfo(
    val path: String,
    val pkg: String,
    category: FileCategory,
    rowName: String,
    files: MutableList<MsBaseInfo>
) : RowInfo(category, rowName, files)
