/*
 * Declares an empty class with no members or state.
 */
package com.cylerix.android.keepclean.util

class ImageScanCompleteEvent
