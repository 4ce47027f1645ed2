/*
 * Serializable membership snapshot: level code, expiry time and the latest subscription detail,
 * which starts as a default object.
 */
package com.pelrivik.android.keepfile.data.net.model

import java.io.Serializable

class UserLevel : Serializable {
    var expireTime = 0L //过期时间
    private var isVip = false
    var userLevel = 0 //会员类型 0是非会员，1是会员
    var latestSubscriptionDetail = UserLevelDetail()

    companion object {
        const val USER_LEVEL_NORMAL = 0
        const val USER_LEVEL_VIP = 1
    }

    /**
     * The answer comes from userLevel alone, so any positive level counts as VIP.
     */
    fun isVip(): Boolean {
        return userLevel > 0
    }

    fun setVip(isVip: Boolean) {
        this.isVip = isVip
    }
}
