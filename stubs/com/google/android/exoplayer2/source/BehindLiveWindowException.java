// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * Thrown when a live stream's playback position has fallen behind the window it can still load from.
 */
public final class BehindLiveWindowException extends IOException {

    public BehindLiveWindowException() {
        super();
    }
}
