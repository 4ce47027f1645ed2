/*
 * Holds a sunrise and a sunset value as a Long pair.
 */
package com.cylerix.android.keepclean.data.model.weather

data class SunSet(
        val sunrise:Long,
        val sunset:Long
)
