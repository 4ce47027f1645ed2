package com.pelrivik.android.base.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.pelrivik.android.base.BaseApp

class SpannableStringUtil {
    companion object {
        /**
         * Formats the string resource [resId] with [args] and colours every inserted argument
         * with the colour resource [colorId].
         */
        fun colorizeArgs(resId: Int, colorId: Int, vararg args: String): SpannableString {
            val context = BaseApp.getInstance().application
            val template = context.resources.getString(resId)
            val argStarts = IntArray(args.size)
            val argCount = args.size

            // Spans are placed on the formatted text. Each start index is the placeholder position
            // in the template, shifted by the length change of every argument before it.
            val formatted = SpannableString(context.resources.getString(resId, *args))
            if(args.size !=1){
                val realStartPositions = IntArray(args.size)
                val lengthExtensions = IntArray(args.size)
                for (i in args.indices) {
                    val arg = args[i]
                    realStartPositions[i] = template.indexOf("%${i + 1}\$s")
                    // If a placeholder is missing, the formatted text is returned with no colour
                    // applied.
                    if (realStartPositions[i] == -1) return formatted
                    var offset = 0
                    // arguments placed earlier in the template shift this one by their length change
                    for (j in 0 until argCount) {
                        if (realStartPositions[j] < realStartPositions[i]) {
                            offset += lengthExtensions[j]
                        }
                    }
                    // Example: template "%2$s and %1$s" with args "ab", "xyz". The first pass
                    // gives "ab" index 9. The second pass puts "xyz" at 0 and moves "ab" by 3 - 4
                    // = -1 to 8, matching "xyz and ab".
                    argStarts[i] = realStartPositions[i] + offset
                    // a "%n$s" placeholder is four characters long
                    lengthExtensions[i] = arg.length - 4
                    for (j in 0 until argCount) {
                        if (realStartPositions[j] > realStartPositions[i]) {
                            argStarts[j] = argStarts[j] + lengthExtensions[i]
                        }
                    }
                }
            }else{
                // With exactly one argument the template uses a plain "%s" or a positional "%1$s".
                argStarts[0] = template.indexOf("%s")
                if (argStarts[0] == -1) argStarts[0] = template.indexOf("%1\$s")
                if (argStarts[0] == -1) return formatted
            }


            for (i in args.indices) {
                val startIndex = argStarts[i]
                val endIndex = startIndex + args[i].length
                // Each span covers exactly the argument's own length.
                formatted.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context,colorId)),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return formatted
        }
    }
}
