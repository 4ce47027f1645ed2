package com.pelrivik.android.keepfile.event

/**
 * Posted on RxBus when a full-screen ad (open or interstitial) could not be shown. Carries no data.
 */
class ADShowFailCommand
