/*
 * Declares an empty marker class with no fields or methods of its own.
 */
package com.cylerix.android.keepclean.command

class AlarmCommand
