package com.pelrivik.android.base.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.pelrivik.android.base.BaseApp

class SpannableStringUtil {
    companion object {
        /**
         * Formats the string resource [resId] with [colors] and colours every inserted argument
         * with the colour resource [id].
         */
        fun colorizeArgs(resId: Int, id: Int, vararg colors: String): SpannableString {
            val context = BaseApp.getInstance().application
            val template = context.resources.getString(resId)
            val establishedColors = IntArray(colors.size)
            val colorCount = colors.size

            // Spans are placed on the formatted text. Each start index is the placeholder position
            // in the template, shifted by the length change of every argument before it.
            val oldString = SpannableString(context.resources.getString(resId, *colors))
            if(colors.size !=1){
                val realStartPositions = IntArray(colors.size)
                val lengthExtensions = IntArray(colors.size)
                for (i in colors.indices) {
                    val color = colors[i]
                    realStartPositions[i] = template.indexOf("%${i + 1}\$s")
                    // If a placeholder is missing, the formatted text is returned with no colour
                    // applied.
                    if (realStartPositions[i] == -1) return oldString
                    var offset = 0
                    // arguments placed earlier in the template shift this one by their length change
                    for (j in 0 until colorCount) {
                        if (realStartPositions[j] < realStartPositions[i]) {
                            offset += lengthExtensions[j]
                        }
                    }
                    // Example: template "%2$s and %1$s" with args "ab", "xyz". The first pass
                    // gives "ab" index 9. The second pass puts "xyz" at 0 and moves "ab" by 3 - 4
                    // = -1 to 8, matching "xyz and ab".
                    establishedColors[i] = realStartPositions[i] + offset
                    // a "%n$s" placeholder is four characters long
                    lengthExtensions[i] = color.length - 4
                    for (j in 0 until colorCount) {
                        if (realStartPositions[j] > realStartPositions[i]) {
                            establishedColors[j] = establishedColors[j] + lengthExtensions[i]
                        }
                    }
                }
            }else{
                // With exactly one argument the template uses a plain "%s" or a positional "%1$s".
                establishedColors[0] = template.indexOf("%s")
                if (establishedColors[0] == -1) establishedColors[0] = template.indexOf("%1\$s")
                if (establishedColors[0] == -1) return oldString
            }


            for (i in colors.indices) {
                val startIndex = establishedColors[i]
                val endIndex = startIndex + colors[i].length
                // Each span covers exactly the argument's own length.
                oldString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context,id)),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return oldString
        }
    }
}
