/*
 * Holds the current temperature, the daily minimum and maximum, humidity and an air quality index,
 * and turns them into display strings, colors and a rounded badge background. Gson maps the
 * temp_min and temp_max JSON keys to the two range fields. getAqiColor, getGradientBg and getAqi
 * each map the values 1 to 5 to five levels and treat any other value like 2. A change to that
 * mapping has to be made in all three.
 */
package com.cylerix.android.keepclean.data.model.weather

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.cylerix.android.keepclean.util.formatTemperatureInverse
import com.cylerix.android.keepfile.R
import com.google.gson.annotations.SerializedName
import com.syvitia.common.DisplayUtil
import com.pelrivik.android.base.BaseApp

data class WeatherMain(
    val temp: Float = 0.0f,
    @SerializedName(value = "temp_min")
    val tempMin: Float = 0.0f,
    @SerializedName(value = "temp_max")
    val tempMax: Float = 0.0f,
    val humidity: Int?,
    val aqi: Int?
) {
    /**
     * Both ends go through formatTemperatureInverse as doubles, minimum first, joined by a slash.
     */
    fun getRangTempDes(): String {
        return "${formatTemperatureInverse(tempMin.toDouble(), BaseApp.getInstance().getApplication())}/${formatTemperatureInverse(
            tempMax.toDouble(), BaseApp.getInstance().getApplication()
        )}"
    }

    fun getHumidityDes(context: Context): String? {
        // A missing humidity yields null, and 65 becomes "65%" inside the string resource.
        humidity ?: return null
        return context.getString(R.string.App_Humidity, "${humidity}%")
    }

    fun getAqiColor(context: Context): Int? {
        aqi ?: return null
        // Values outside 1 to 5, such as 0 or 6, get the same color as 2.
        return when (aqi) {
            1 -> {
                ContextCompat.getColor(context, R.color.aqi_well)
            }
            2 -> {
                ContextCompat.getColor(context, R.color.aqi_normal)
            }
            3 -> {
                ContextCompat.getColor(context, R.color.aqi_middle)
            }
            4 -> {
                ContextCompat.getColor(context, R.color.aqi_poor)
            }
            5 -> {
                ContextCompat.getColor(context, R.color.aqi_very_poor)
            }
            else -> {
                ContextCompat.getColor(context, R.color.aqi_normal)
            }
        }
    }

    fun getGradientBg(context: Context): GradientDrawable? {
        // With no index, the caller gets no background at all rather than a default one.
        aqi ?: return null
        val color = when (aqi) {
            1 -> {
                ContextCompat.getColor(context, R.color.aqi_well)
            }
            2 -> {
                ContextCompat.getColor(context, R.color.aqi_normal)
            }
            3 -> {
                ContextCompat.getColor(context, R.color.aqi_middle)
            }
            4 -> {
                ContextCompat.getColor(context, R.color.aqi_poor)
            }
            5 -> {
                ContextCompat.getColor(context, R.color.aqi_very_poor)
            }
            else -> {
                ContextCompat.getColor(context, R.color.aqi_normal)
            }
        }
        // Both gradient stops share one color, so the rectangle is a solid fill with a 21dp corner
        // radius converted to pixels.
        return GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(color, color)).apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = DisplayUtil.dpToPx(21f).toFloat()
        }
    }

    fun getAqi(context: Context): String? {
        aqi ?: return null
        // Unknown levels fall back to the level-2 label, which matches the color fallback.
        return when (aqi) {
            1 -> {
                context.getString(R.string.App_Aqi_Well)
            }
            2 -> {
                context.getString(R.string.App_Aqi_Normal)
            }
            3 -> {
                context.getString(R.string.App_Aqi_Middle)
            }
            4 -> {
                context.getString(R.string.App_Aqi_Poor)
            }
            5 -> {
                context.getString(R.string.App_Aqi_Very_Poor)
            }
            else -> {
                context.getString(R.string.App_Aqi_Normal)
            }
        }
    }

    // Equality only considers the three temperatures
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WeatherMain) return false
        if (temp != other.temp) return false
        if (tempMin != other.tempMin) return false
        return tempMax == other.tempMax
    }

    /**
     * Built from the same three temperatures as equals, so readings that differ only in humidity
     * or aqi share a hash.
     */
    override fun hashCode(): Int {
        var result = temp.hashCode()
        result = 31 * result + tempMin.hashCode()
        result = 31 * result + tempMax.hashCode()
        return result
    }
}
