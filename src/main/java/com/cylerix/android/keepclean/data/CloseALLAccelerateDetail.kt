package com.cylerix.android.keepclean.data

/**
 * 关闭所有加速详情UI
 *
 */
class CloseALLAccelerateDetail
