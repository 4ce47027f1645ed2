/*
 * Message class with no fields; its type alone is the signal.
 */
package com.cylerix.android.keepclean.special.command

class DelayDismissCommand
