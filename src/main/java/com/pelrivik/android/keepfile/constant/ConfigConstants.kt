/*
 * Holds one shared timeout value, 1000 as a Long; no unit is given here.
 */
package com.pelrivik.android.keepfile.constant

class ConfigConstants {
    companion object {
        val timeout = 1000L
    }
}
