package com.pelrivik.android.keepfile.event

/**
 * Posted on RxBus when a full-screen ad (open or interstitial) is closed. Carries no data.
 */
class ADCloseCommand
