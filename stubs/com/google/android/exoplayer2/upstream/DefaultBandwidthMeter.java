// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.upstream;

/**
 * Estimates bandwidth from the transfers it listens to. The data sources here hand the transfers to the
 * MediaPlayer, whose network reads it can't see, so it holds no estimate.
 */
public final class DefaultBandwidthMeter {
}
