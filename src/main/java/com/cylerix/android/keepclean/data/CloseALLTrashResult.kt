package com.cylerix.android.keepclean.data

/**
 * 关闭所有清理结果页
 *
 */
class CloseALLTrashResult
