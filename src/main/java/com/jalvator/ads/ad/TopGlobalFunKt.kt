/*
 * Posts work to the Android main thread through one shared handler bound to the main looper.
 */
@file:JvmName("TopGlobalFunKt")

package com.jalvator.ads.ad

import android.os.Handler
import android.os.Looper

private val mainHandler = Handler( Looper.getMainLooper())

/**
 * 将 runnable 投递到主线程执行。
 */
fun postToMainThread(runnable: Runnable){
    mainHandler.post(runnable)
}
