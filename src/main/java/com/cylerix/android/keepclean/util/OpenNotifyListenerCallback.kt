package com.cylerix.android.keepclean.util

/**
 * 开启通知开关时用的回调接口
 * */
interface OpenNotifyListenerCallback {
    /**
     * 引导开启通知
     */
    fun open()
}
