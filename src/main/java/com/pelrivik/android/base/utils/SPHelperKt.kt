/*
 * Serializes values with GsonUtils' toLocalJson and writes them through the SPHelper singleton.
 * Any exception is printed and swallowed, so the caller never learns that a write failed.
 * putObject treats a null value as removal of the key. putList first deletes every element entry
 * counted by the stored size before writing the new ones, so a shorter list leaves no stale
 * entries behind.
 */
package com.pelrivik.android.base.utils

import com.syvitia.libs.base.utils.GsonUtils

/**
 * Stores objects and lists in [SPHelper] as JSON. A list is kept as one entry per element
 * (key + index) plus its size under key + "_array_index".
 */
object SPHelperKt {

    fun <T> putObject(key: String, obj: T?) {
        try {
            if (obj == null) {
                SPHelper.getInstance().remove(key)
            } else {
                val json = GsonUtils.getInstance().toLocalJson(obj)
                SPHelper.getInstance().putString(key, json)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun <T> putList(key: String, list: List<T>?) {
        try {
            if (list.isNullOrEmpty()) {
                // A null or empty list clears the old entries and resets the size to 0. For
                // example, an old size of 3 removes key0, key1 and key2.
                val index = SPHelper.getInstance().getInt(key + "_array_index")
                for (i in 0 until index) {
                    SPHelper.getInstance().remove(key + i)
                }
                SPHelper.getInstance().putInt(key + "_array_index", 0)
                return
            }
            val index = SPHelper.getInstance().getInt(key + "_array_index")
            for (i in 0 until index) {
                SPHelper.getInstance().remove(key + i)
            }
            // For example, a two-element list under "k" writes "k0" and "k1", then sets
            // "k_array_index" to 2.
            for (i in list.indices) {
                SPHelper.getInstance().putString(key + i, GsonUtils.getInstance().toLocalJson(list[i]))
            }
            SPHelper.getInstance().putInt(key + "_array_index", list.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
