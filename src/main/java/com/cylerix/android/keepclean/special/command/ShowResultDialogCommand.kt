/*
 * Carries a single read-only flag, showResult, for the receiver to check.
 */
package com.cylerix.android.keepclean.special.command

class ShowResultDialogCommand(val showResult: Boolean)
