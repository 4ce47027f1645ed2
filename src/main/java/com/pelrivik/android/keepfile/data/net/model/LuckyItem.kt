/*
 * Mutable record with two string fields that start empty rather than null.
 */
package com.pelrivik.android.keepfile.data.net.model

class LuckyItem {
    // 中奖日期
    var date = ""

    // 被抽中的文章名字
    var article = ""
}
