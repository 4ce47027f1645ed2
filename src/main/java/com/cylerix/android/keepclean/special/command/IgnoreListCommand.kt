/*
 * Carries only an integer type, which cannot change after construction.
 */
package com.cylerix.android.keepclean.special.command

class IgnoreListCommand constructor(val type: Int)
