// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Thrown when a non-recoverable playback failure occurs. The stand-in player reports the failures of its media
 * (loading, decoding) as source errors and the death of the media server as an unexpected error.
 */
public final class ExoPlaybackException extends Exception {

    /** The error occurred loading data from the media source. */
    public static final int TYPE_SOURCE = 0;
    /** The error occurred in a renderer. */
    public static final int TYPE_RENDERER = 1;
    /** The error was an unexpected runtime failure. */
    public static final int TYPE_UNEXPECTED = 2;

    /** One of the TYPE_ constants. */
    public final int type;

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
    }

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /**
     * Only valid for TYPE_SOURCE.
     */
    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException();
        }
        return (IOException) getCause();
    }
}
