package com.cylerix.android.keepclean.special.command

/**
 * 扫描要收集的文件完成
 */
class AppSpecialCollectFileScanFinishCommand
