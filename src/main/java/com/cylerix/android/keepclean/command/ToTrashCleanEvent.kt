package com.cylerix.android.keepclean.command

/**
 * 去清理
 *
 */
class ToTrashCleanEvent
