package com.cylerix.android.keepclean.util

/**
 * 需要引导用户主动开启相关权限时用的回调接口
 * */
interface CheckPermissionGuideCallback {
    /**
     * 引导各项权限页
     * [step] 为各个步骤的标志位
     */
    fun onGuideStep(step: Int)

    /**
     * 以上引导步骤结束
     */
    fun onGuideFinished()

}
