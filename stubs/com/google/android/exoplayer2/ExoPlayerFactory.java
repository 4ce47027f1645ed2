// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Creates players.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer(context);
    }
}
