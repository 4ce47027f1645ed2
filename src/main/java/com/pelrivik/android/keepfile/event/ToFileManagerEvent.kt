/*
 * Carries an optional path string, which is null when none is given.
 */
package com.pelrivik.android.keepfile.event

class ToFileManagerEvent(val path: String? = null)
