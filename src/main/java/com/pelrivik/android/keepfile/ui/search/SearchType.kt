/*
 * Search categories, each paired with the string resource used for its label.
 */
package com.pelrivik.android.keepfile.ui.search

import com.cylerix.android.keepfile.R

enum class SearchType(val res: Int) {
    RECENT(R.string.common_txt_recent),
    APP(R.string.homepage_txt_app),
    FILES(R.string.common_txt_file),
    FOLDER(R.string.common_txt_folder)
}
