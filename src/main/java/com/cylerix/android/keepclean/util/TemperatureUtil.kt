/*
 * Chooses between Celsius and Fahrenheit for display and converts or formats temperatures to
 * match. getTemperatureUnit resolves the unit from a saved preference, then the SIM country, then
 * the selected locale's country, and caches the answer in two file-level variables for five
 * seconds. Every formatting helper reaches it through isCelsius. The helpers differ in whether
 * their input is Celsius (formatTemperature, formatTemperatureValue) or Fahrenheit (the Inverse
 * and Int variants).
 */
package com.cylerix.android.keepclean.util

import android.content.Context
import android.telephony.TelephonyManager
import com.android.pelrivik.language.LocalManageUtil
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import java.math.BigDecimal
import java.util.Locale

private var cachedTemperatureUnit = ""
/**
 * Starting at 0 means the first call always does a full lookup.
 */
private var lastUnitCheckTime = 0L
fun getSavedTemperatureUnit(): String? {
    return SPHelper.getInstance().getString("sp_t_key", null)
}

fun getTemperatureUnit(context: Context?): String {
    // 如果距离上次检查不到5秒，直接返回缓存结果
    if (System.currentTimeMillis() - lastUnitCheckTime < 5000) {
        return cachedTemperatureUnit
    }
    lastUnitCheckTime = System.currentTimeMillis()
    val savedUnit = getSavedTemperatureUnit()
    // A non-empty saved unit overrides any country detection and is returned as stored.
    if (savedUnit != null && ObjectUtils.isNotEmpty(savedUnit)) {
        cachedTemperatureUnit = savedUnit // 缓存结果
        return savedUnit
    }
    val mContext = context ?: BaseApp.getInstance().application
    val locale = LocalManageUtil.getSelectedLocale()
    val telephonyManager =
        mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    try {
        var countryCode =
            telephonyManager?.simCountryIso
        if (ObjectUtils.isEmpty(countryCode)) {
            // Without a SIM country this uses the country code of the selected locale, which is
            // then matched against the same country list.
            countryCode = locale.country
        }

        if (countryCode != null && ObjectUtils.isNotEmpty(countryCode)) {
            // The list holds both three-letter and two-letter codes, so either form from the SIM
            // or the locale matches after uppercasing.
            val isFahrenheit =
                fahrenheitCountryCodes.contains(countryCode.uppercase(Locale.getDefault()))
            if (isFahrenheit) {
                cachedTemperatureUnit = "℉"// 缓存结果
                return cachedTemperatureUnit
            }
        }
    } catch (ignored: Throwable) {
        // 忽略异常
    }
    // Reached for countries not in the list, when there is no country code at all, and after any
    // exception.
    cachedTemperatureUnit = "℃" // 缓存结果
    return cachedTemperatureUnit
}

fun isCelsius(context: Context?): Boolean {
    return "℃" == getTemperatureUnit(context)
}

/**
 * Rounds half up to one decimal via BigDecimal; 36.6 gives 97.88 and then 97.9.
 */
fun celsiusToFahrenheit(celsius: Double): Double {
    // F = (9/5) * C + 32
    return BigDecimal((9.0 / 5.0) * celsius + 32).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
}

fun formatTemperatureValue(value: Double, context: Context?): String {
    val converted = if (isCelsius(context)) roundToOneDecimal(value)
    else celsiusToFahrenheit(value)
    return converted.toString()
}

fun formatTemperatureNumberInverse(value: Double, context: Context?): String {
    val converted = if (!isCelsius(context)) roundToOneDecimal(value)
    else fahrenheitToCelsius(value)
    return converted.toString()
}

/**
 * Example: 98.6 gives 66.6 / 1.8, which rounds to 37.0.
 */
fun fahrenheitToCelsius(fahrenheit: Double): Double {
    // C = (F - 32) * 5/9
    return BigDecimal((fahrenheit - 32) / (9.0 / 5.0))
        .setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
}

fun roundToOneDecimal(value: Double): Double {
    return BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
}


// 按当前单位格式化温度并附带单位符号
fun formatTemperature(value: Double, context: Context?): String {
    return if (isCelsius(context)) {
        val roundedValue = roundToOneDecimal(value) // 保留一位小数
        "${roundedValue}℃"
    } else {
        val fahrenheit = celsiusToFahrenheit(value)
        "${fahrenheit}℉"
    }
}

//华氏度转换为摄氏度的公式：C = (F - 32) * 5/9
fun formatTemperatureInverse(value: Double, context: Context?): String {
    return if (!isCelsius(context)) {
        val roundedValue = roundToOneDecimal(value) // 保留一位小数
        "${roundedValue}℉"
    } else {
        val celsius = fahrenheitToCelsius(value)
        "${celsius}℃"
    }
}

/**
 * Integer division truncates toward zero: 100 gives 340 / 9 = 37, and 0 gives -160 / 9 = -17.
 */
fun celsiusFromFahrenheitInt(tempF: Int): Int {
    // C = (F - 32) * 5 / 9
    return (tempF - 32) * 5 / 9
}

// 便捷方法：只给温度数值，按上下文自动显示摄氏/华氏文本
fun formatIntTemperatureInverse(temp: Int, context: Context?): String {
    return if (!isCelsius(context)) {
        "${temp}℉"
    } else {
        val celsius = celsiusFromFahrenheitInt(temp)
        "${celsius}℃"
    }
}

/**
 * Treats temp as Fahrenheit: it is converted only when the unit is Celsius, and no unit symbol is
 * appended.
 */
fun formatIntTemperature(temp: Int, context: Context?): String {
    val valueText = if (isCelsius(context)) celsiusFromFahrenheitInt(temp) else temp
    return "${valueText}"
}

//使用华氏度的国家/地区代码
private val fahrenheitCountryCodes = listOf(
    "USA", "US", "BHS", "BS", "BLZ", "BZ", "CYM", "KY", "PLW", "PW"
)
