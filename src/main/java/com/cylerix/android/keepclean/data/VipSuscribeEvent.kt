/*
 * Declares an empty class with no fields or behaviour.
 */
package com.cylerix.android.keepclean.data

class VipSuscribeEvent
