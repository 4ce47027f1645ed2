/*
 * Walks a Context's wrapper chain to find the Activity it belongs to.
 */
package com.pelrivik.android.keepfile.uitls

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

class ActivityUtils {

    companion object{
        /**
         * 从context中获取Activity
         */
        fun getActivity(context: Context?): Activity? {
            if (context is Activity) {
                return context
            }
            if (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                return getActivity(context.baseContext)
            }
            return null
        }
    }
}
