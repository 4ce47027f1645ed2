// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2;

/**
 * Constants.
 */
public final class C {

    /** Represents an unset or unknown index. */
    public static final int INDEX_UNSET = -1;

    /** Represents an unset or unknown time in milliseconds. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
