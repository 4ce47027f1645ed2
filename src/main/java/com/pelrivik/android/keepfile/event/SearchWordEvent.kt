/*
 * Carries a single word string as its only payload.
 */
package com.pelrivik.android.keepfile.event

class SearchWordEvent(val word: String)
