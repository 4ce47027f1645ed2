/*
 * Enum of the four report periods, each holding the string resource for its pager title.
 */
package com.pelrivik.android.keepfile.ui.storage

import com.cylerix.android.keepfile.R

enum class StorageDateType(val res: Int) {
    DAY(R.string.report_title_time_day),
    WEEK(R.string.report_title_time_week),
    MONTH(R.string.report_title_time_month),
    YEAR(R.string.report_title_time_year)
}
