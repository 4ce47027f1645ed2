/*
 * Exposes a fixed false test switch through a companion accessor.
 */
package com.cylerix.android.keepclean.constants

class TestConstants {
    companion object {
        private val enabled = false

        fun isEnabled(): Boolean {
            return enabled
        }
    }
}
