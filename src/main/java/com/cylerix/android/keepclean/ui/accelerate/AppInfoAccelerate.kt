/*
 * Holds one app's package, name, icon, usage times and a blacklist flag, all mutable and starting
 * null or false.
 */
package com.cylerix.android.keepclean.ui.accelerate

import android.graphics.drawable.Drawable
import java.io.Serializable

    /**
 * 应用信息
 */
class AppInfoAccelerate : Serializable{
    var packageName: String? = null//包名
    var appName : String? = null//应用名称
    var icon : Drawable? = null //图标
    var lastTimeUsed : Long? = null //最后使用时间
    var totalTime : Long? = null //总使用时间
    var isBlackList = false //是否是黑名单
}
