/*
 * Runs tasks on one shared cached thread pool and sleeps the current thread, logging an
 * interruption instead of rethrowing it.
 */
package com.pelrivik.android.keepfile.uitls

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadUtil {

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun execute(command: Runnable) {
        executor.execute(command)
    }

    fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: InterruptedException) {
            ALog.logException(e)
        }
    }
}
