// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.upstream;

/**
 * A data source that fetches media over HTTP(S).
 */
public interface HttpDataSource extends DataSource {

    /**
     * A factory of HTTP data sources.
     */
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
