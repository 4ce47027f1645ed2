/*
 * Carries one subtitle string as its only payload.
 */
package com.pelrivik.android.keepfile.event

class CategorySubtitleEvent(val subTitle: String)
