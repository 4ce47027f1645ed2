// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.extractor;

/**
 * Picks the extractor for the media's container format. In this stand-in the MediaPlayer picks it.
 */
public final class DefaultExtractorsFactory {
}
