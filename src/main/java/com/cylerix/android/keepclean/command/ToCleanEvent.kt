/*
 * Lists two event kinds: going to clean or going to accelerate.
 */
package com.cylerix.android.keepclean.command

enum class ToCleanEvent {
    //  去清理
    TO_CLEAN,
    //  去加速
    TO_ACCELERATE
}
