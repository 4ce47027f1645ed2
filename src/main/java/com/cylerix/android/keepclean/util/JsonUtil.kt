/*
 * Converts objects to and from JSON with Gson, mapping camelCase fields to snake_case names, such
 * as firstInstallTime ↔ first_install_time.
 */
package com.cylerix.android.keepclean.util

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

class JsonUtil {

    companion object {

        /**
         * 用Gson转成json
         */
        fun toJson(`object`: Any): String {

            val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            return gson.toJson(`object`)
        }

        fun <T> fromJson(type: Class<T>, jsonstring: String): T {

            val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            // Gson returns null for empty input; a fresh instance is then built through a public
            // no-argument constructor, which must exist.
            return gson.fromJson<T>(jsonstring, type)
                    ?: return type.getConstructor().newInstance()
        }
    }
}
