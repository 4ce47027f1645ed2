/*
 * Holds one string constant, the key CONFIG_SETTING_MODEL, in a companion object.
 */
package com.pelrivik.android.keepfile.constant

class SpConstants {
    companion object{

        val configKey = "CONFIG_SETTING_MODEL"
    }
}
