/*
 * Data class holding one mutable Int type, zero by default.
 */
package com.pelrivik.android.keepfile.event

data class PrivateCloseEvent(var type: Int = 0)
