package com.pelrivik.android.keepfile.event

/**
 * 跳转到Clean Fragment
 */
class ToCleanFragmentEvent
