/*
 * Describes one subscription offer: ids, display text, trial length, a nested price block and a
 * billing period code.
 */
package com.pelrivik.android.keepfile.data.net.model

class SubscriptionItem {
    var trialDays = 0 //试用天数（天），大于0代表有试用
    var countryPrice = SubscriptionItemCountryPrice()
    var itemId = ""
    var itemName = ""
    var trialDesc = ""
    /**
     * Holds one of the PERIOD_* codes below and is 1 (day) unless set.
     */
    var period = PERIOD_DAY

    companion object {
        val PERIOD_DAY = 1
        val PERIOD_WEEK = 2
        val PERIOD_MONTH = 3
        val PERIOD_SEASON = 4
        val PERIOD_HALF_YEAR = 5
        val PERIOD_YEAR = 6
    }
}
