package com.cylerix.android.keepclean.util

/**
 * 开启推送开关时用的回调接口
 * */
interface OpenNotifyPushCallback {
    /**
     * 引导开启开关
     */
    fun open()
}
