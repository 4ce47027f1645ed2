package com.cylerix.android.keepclean.special.command

/**
 * position and expanded are plain constructor parameters, not properties, so this command exposes
 * no data.
 */
class AppSpecialExpandCommand constructor(position : Int, expanded: Boolean)
