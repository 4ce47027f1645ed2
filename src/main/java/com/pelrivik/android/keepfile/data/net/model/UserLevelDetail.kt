/*
 * Serializable record of a user's latest subscription: whether one ever existed, its end time, a
 * status code and an item id.
 */
package com.pelrivik.android.keepfile.data.net.model

import java.io.Serializable

class UserLevelDetail : Serializable {
    var exist = false //用户是否曾经是VIP， true 已是VIP，false 从未订阅
    var expireTime = 0L //结束时间戳。毫秒
    /**
     * Compare against the SUBSCRIPTION_STATUS_* constants; the default 0 means account hold, not
     * inactive.
     */
    var status = 0 //订阅状态。0accountHold 1active 2cancel 3pause 4grace 5expire

    var itemId = ""

    companion object {
        const val SUBSCRIPTION_STATUS_ACCOUNT_HOLD = 0
        const val SUBSCRIPTION_STATUS_ACTIVE = 1
        const val SUBSCRIPTION_STATUS_CANCEL = 2
        const val SUBSCRIPTION_STATUS_PAUSE = 3
        const val SUBSCRIPTION_STATUS_GRACE = 4
        const val SUBSCRIPTION_STATUS_EXPIRE = 5
    }
}
