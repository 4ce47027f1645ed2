// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The media a player plays.
 */
public interface MediaSource {

    /**
     * Stand-in only (the library's sources load and extract the media themselves): sets this media as the data
     * source of mediaPlayer, which is idle.
     */
    void setDataSourceOn(Context context, MediaPlayer mediaPlayer) throws IOException;
}
