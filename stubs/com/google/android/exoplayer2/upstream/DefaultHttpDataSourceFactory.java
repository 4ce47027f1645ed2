// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.upstream;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes HTTP data sources that send userAgent as the User-Agent header. The MediaPlayer fetches through the
 * platform's HttpURLConnection, so the process-wide CookieHandler applies.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;

    /**
     * @param listener receives no transfer events here (see DefaultBandwidthMeter).
     */
    public DefaultHttpDataSourceFactory(String userAgent, @Nullable DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return (context, mediaPlayer, uri) -> {
            Map<String, String> headers = new HashMap<>();
            if (userAgent != null) {
                headers.put("User-Agent", userAgent);
            }
            mediaPlayer.setDataSource(context, uri, headers);
        };
    }
}
