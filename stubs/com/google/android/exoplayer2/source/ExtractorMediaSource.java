// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Media in a plain container file (MP4, MKV, WebM, ...) at uri, read through a data source of dataSourceFactory.
 */
public final class ExtractorMediaSource implements MediaSource {

    /**
     * Listener of load errors.
     */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    @Nullable private final Handler eventHandler;
    @Nullable private final EventListener eventListener;

    /**
     * @param eventHandler the handler that eventListener is called on; both may be null.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, @Nullable Handler eventHandler,
            @Nullable EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void setDataSourceOn(Context context, MediaPlayer mediaPlayer) throws IOException {
        try {
            dataSourceFactory.createDataSource().open(context, mediaPlayer, uri);
        } catch (IOException e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(() -> eventListener.onLoadError(e));
            }
            throw e;
        }
    }
}
