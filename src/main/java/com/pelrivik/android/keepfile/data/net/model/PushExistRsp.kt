/*
 * Mutable response holder that assumes the item exists, with send time and user id starting at
 * zero.
 */
package com.pelrivik.android.keepfile.data.net.model

class PushExistRsp {
    var exist = true
    var sendTime = 0L
    var userId = 0L
}
