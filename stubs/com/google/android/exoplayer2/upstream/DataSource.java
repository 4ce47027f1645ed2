// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Reads media. In this stand-in the MediaPlayer does the reading: a data source hands it the uri and how to fetch
 * it.
 */
public interface DataSource {

    /**
     * A factory of data sources.
     */
    interface Factory {
        DataSource createDataSource();
    }

    /**
     * Sets uri as the media of mediaPlayer (which is idle).
     */
    void open(Context context, MediaPlayer mediaPlayer, Uri uri) throws IOException;
}
