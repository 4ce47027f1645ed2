/*
 * Formats a byte count as a number with a unit scaled by 1024 per step, either joined into one
 * string or split into number and unit.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.util

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

object FileSizeUtil {

    /*
    * 将文件大小转换为较适合的大小单位
    * num 要处理的大小
    * return 数值加单位的字符串
    * */
    fun formatFileSize(num: Long) : String{
        val parts = splitFileSize(num)
        return parts[0] + parts[1]
    }

    /*
    * 将文件大小转换为较适合的大小单位
    * num 要处理的大小
    * return parts[0] -> 数值, parts[1] -> 单位
    * */
    fun splitFileSize(num : Long) : Array<String>{
        val parts = arrayOf("" , "")
        // Units are tried from largest down by integer division. 1610612736 bytes passes here and
        // formats 1.5 with pattern #.#, giving "1.5" and "GB". Locale.US keeps the dot as the
        // decimal separator, and #.# drops a trailing zero, so exactly 2 GB gives "2".
        if(num / (1024 * 1024 * 1024) > 0){
            val newnum : Double = num / (1024 * 1024 * 1024.toDouble())
            val df = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            df.applyPattern("#.#")
            parts[0] = df.format(newnum)
            parts[1] = "GB"
        } else if (num / (1024 * 1024) > 0){
            val newnum : Double = num / (1024 * 1024.toDouble())
            val df = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            df.applyPattern("#.#")
            parts[0] = df.format(newnum)
            parts[1] = "MB"
        } else if (num / 1024 > 0){
            // KB uses integer division with no decimal, so 1536 bytes gives "1", not "1.5". Below
            // 1024, including 0 and negatives, the raw number is kept with "B".
            parts[0] = (num / 1024).toString()
            parts[1] = "KB"
        } else {
            parts[0] = num.toString()
            parts[1] = "B"
        }
        return parts
    }
}
