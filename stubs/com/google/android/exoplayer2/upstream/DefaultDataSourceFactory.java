// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Makes data sources that read http(s) uris through an HTTP data source and every other uri (file, content,
 * android.resource) through the context's content resolver.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, null, new DefaultHttpDataSourceFactory(userAgent, null));
    }

    /**
     * @param listener receives no transfer events here (see DefaultBandwidthMeter).
     * @param baseDataSourceFactory makes the data sources for http(s) uris.
     */
    public DefaultDataSourceFactory(Context context, @Nullable DefaultBandwidthMeter listener,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return (context, mediaPlayer, uri) -> {
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                baseDataSourceFactory.createDataSource().open(this.context, mediaPlayer, uri);
            } else {
                mediaPlayer.setDataSource(this.context, uri);
            }
        };
    }
}
