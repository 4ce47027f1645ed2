package com.cylerix.android.keepclean.special.command

/**
 * position and expanded are read-only properties, so the receiver can tell which item to expand
 * or collapse.
 */
class AppSpecialExpandCommand constructor(val position : Int, val expanded: Boolean)
