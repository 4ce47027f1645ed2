/*
 * Declares a class constructed with a RAM size integer.
 */
package com.cylerix.android.keepclean.data

class CleanedRam(ramSize: Int)
