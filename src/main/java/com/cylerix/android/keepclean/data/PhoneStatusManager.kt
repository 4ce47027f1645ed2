/*
 * Reads the CPU temperature from thermal zone 0 by running a shell cat, and keeps the first
 * plausible reading in cachedTemperature. readCpuTemperature returns 0 on any failure.
 * cacheTemperatureIfNormal rejects that 0 because it lies outside the 25 to 70 range.
 */
package com.cylerix.android.keepclean.data

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigDecimal

object PhoneStatusManager {

	var cachedTemperature = 0

	fun onTemperatureUpdate(trueTemperature: Int) {
	}

	fun onTemperatureTick(trueTemperature: Int) {
	}

	fun cacheTemperatureIfNormal() {
		// Reads only while the cache is still 0, so the first normal value stays.
		if (cachedTemperature == 0) {
			val t = readCpuTemperature()
			if (t.isTemperatureNormal()) {
				// toInt truncates, so a reading of 45.7 is cached as 45.
				cachedTemperature = t.toInt()
			}
		}
	}

	/**
	 * Both bounds are exclusive, so 25.0 and 70.0 are both rejected.
	 */
	fun Float.isTemperatureNormal(): Boolean {
		return this > 25f && this < 70f
	}

	fun readCpuTemperature(): Float {
		var process: Process? = null
		var bufferedR: BufferedReader? = null
		var cpuTemperature = 0f

		try {
			process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp")
			process.waitFor()
			bufferedR = BufferedReader(InputStreamReader(process.inputStream))
			val line = bufferedR.readLine()
			if (line == null) {
				bufferedR.close()
			}
			var temperature = java.lang.Double.parseDouble(line)
			// Scales down readings reported in smaller units by dividing by ten repeatedly; for
			// example, 45000 becomes 4500, then 450, then 45.0.
			while (temperature > 100.0) {
				temperature /= 10.0
			}
			// Rounds to one decimal place, half up, so 45.67 becomes 45.7.
			cpuTemperature = BigDecimal(temperature).setScale(1,
				BigDecimal.ROUND_HALF_UP).toFloat()
			process.destroy()
			return cpuTemperature
		} catch (e: Throwable) {
			if (process != null) {
				process.destroy()
			}
		} finally {
			if (bufferedR != null) {
				try {
					bufferedR.close()
				} catch (ex: IOException) {
				}

			}
		}
		return 0f
	}
}
