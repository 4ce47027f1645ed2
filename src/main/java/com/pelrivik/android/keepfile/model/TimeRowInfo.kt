package com.pelrivik.android.keepfile.model

import java.util.Date

/**
 * description ： 时间分组的item
 */

class TimeRowInfo(
    dataModified: Date,
    category: FileCategory,
    rowName: String,
    files: MutableList<MsBaseInfo>
) : RowInfo(category, rowName, files)
