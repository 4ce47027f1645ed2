package com.cylerix.android.keepclean.command;

/**
 * Posted on RxBus when the interstitial shown during the junk clean is closed.
 */
public class CleanIAdCloseCommand {
}
