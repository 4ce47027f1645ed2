package com.pelrivik.android.keepfile.data.net.model

/**
 * Prices are display strings with the currency symbol, not numbers.
 */
class SubscriptionItemCountryPrice {
    var save = ""   //节省价格 如：$21.98
    var originalPrice = ""   //原价  $31.98
    var discountPrice = ""   // 折扣价  $9.99
}
