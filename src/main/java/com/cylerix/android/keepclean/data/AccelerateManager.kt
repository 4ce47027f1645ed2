/*
 * Records the times of acceleration, CPU cooling and security scans through SPHelper as current
 * wall-clock milliseconds, each under its own key.
 */
package com.cylerix.android.keepclean.data

import com.pelrivik.android.base.utils.SPHelper

object AccelerateManager {

	// 上次加速时间
	private const val ACCELERATE_TIME_KEY = "accelerate_time"
	// CPU降温时间
	private const val CPU_TIME_KEY = "cpu_time"


	private fun saveAccelerateTime(time: Long) {
		SPHelper.getInstance().putLong(ACCELERATE_TIME_KEY, time)
	}

	private fun saveCpuTime(time: Long) {
		SPHelper.getInstance().putLong(CPU_TIME_KEY, time)
	}


	/**
	 * 此函数记录最近一次安全扫描时间，用于安全扫描推送。
	 */
	fun saveSecurityScanTime(time: Long) {
		SPHelper.getInstance().putLong("TIMESTAMP_SECURITY_SCAN_NOTIFICATION", time)
	}

	fun recordSecurityScanNow() {
		saveSecurityScanTime(System.currentTimeMillis())
	}

	/**
	 * Returns true once more than five minutes (300000 ms) have passed since
	 * last_clean_trash_time. When nothing is stored, the default of 0 makes it true.
	 */
	fun isTrashCleanDue(): Boolean {
		// 5分钟
		val delta = 1000 * 60 * 5L
		val lastTimestamp = SPHelper.getInstance().getLong("last_clean_trash_time", 0)
		return System.currentTimeMillis() - lastTimestamp > delta
	}


	fun recordAccelerateNow() {
		saveAccelerateTime(System.currentTimeMillis())
	}

	fun recordCpuNow() {
		saveCpuTime(System.currentTimeMillis())
	}

}
