/*
 * Lists the three ways a category page sorts files, each with a label.
 */
package com.pelrivik.android.keepfile.ui.category

import com.cylerix.android.keepfile.R

enum class CategorySort(val res: Int) {
	TYPE(R.string.filepage_txt_sort),
	TIME(R.string.filepage_txt_time),
	FOLDER(R.string.filepage_txt_table)
}
