/*
 * Drives one ExoPlayer shown in a SimpleExoPlayerView and ties it to the host's lifecycle calls.
 * setup stores the context and view, sets the shared user agent and installs a process-wide cookie
 * manager. setMediaUri must come before start or resume, because initPlayer and releasePlayer
 * return at once while no URI is set. Above API level M the player is created in resume and
 * released in pause; at M and below, start and resume create it and pause and stop release it.
 * Release saves the window and position, and the next initPlayer seeks to them before preparing.
 * playerListener handles errors and end of playback, then forwards each event to the optional
 * external listener.
 */
package com.pelrivik.android.keepfile.uitls;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cylerix.android.keepfile.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class VideoPlayHelper {
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer     player;
    /**
     * Static and shared by all instances; buildHttpDataSourceFactory reads it, so initUserAgent
     * must run before that factory is built.
     */
    private static String                   userAgent;
    /**
     * One bandwidth meter is shared by every instance.
     */
    private static final DefaultBandwidthMeter      bandwidthMeter = new DefaultBandwidthMeter();
    private Player.EventListener            eventListener;
    private SimpleExoPlayer.VideoListener   videoListener;
    private Context                         context;

    /**
     * True when the player must be given a media source again: after it is created and after any
     * playback error.
     */
    private boolean                                 needsPrepare;
    private Uri                                     mediaUri;

    private static final CookieManager cookieManager = new CookieManager();

    /**
     * resumeWindow equal to C.INDEX_UNSET means no position is saved.
     */
    private int                                     resumeWindow;
    private long                                    resumePosition;

    static {
        // Accepts cookies only from the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public void setup(Context context, SimpleExoPlayerView playerView) {
        clearResumePosition();
        initUserAgent(context);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        DataSource.Factory mediaDataSourceFactory = buildDataSourceFactory(context, true);
        // Replaces the process-wide cookie handler only when it is not already this manager. This
        // affects every java.net connection in the process.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        this.context = context;
        this.playerView = playerView;
        playerView.requestFocus();
    }

    public static void initUserAgent(Context context) {
        userAgent = Util.getUserAgent(context, context.getString(R.string.common_appname));
    }

    public static DataSource.Factory buildDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    public static HttpDataSource.Factory buildHttpDataSourceFactory(
            DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(VideoPlayHelper.userAgent, bandwidthMeter);
    }

    private DataSource.Factory buildDataSourceFactory(Context context, boolean useBandwidthMeter) {
        return buildDataSourceFactory(context, useBandwidthMeter ? bandwidthMeter : null);
    }

    public void setMediaUri(Uri uri) {
        mediaUri = uri;
    }

    public void setEventListener(Player.EventListener listener) {
        eventListener = listener;
    }

    public void start() {
        // At M and below, start always runs initPlayer. Above M it does so only when no player
        // exists, so a second start does not prepare the media again.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initPlayer();
        }
    }

    /**
     * Above M, every resume runs initPlayer, which reuses an existing player and prepares it only
     * when needsPrepare is set.
     */
    public void resume() {
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initPlayer();
        } else {
            start();
        }
    }

    /**
     * Above M, pausing releases the player; at M and below it defers to stop, which releases it.
     */
    public void pause() {
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        } else {
            stop();
        }
    }

    public void stop() {
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if(mediaUri == null) {
            return;
        }
        if (player != null) {
            player.getPlayWhenReady();
            // The position is saved before release, while the player can still be queried.
            savePosition();
            player.release();
            // Clearing the field makes the next initPlayer build a new player.
            player = null;
        }
    }

    private void initPlayer() {
        if(mediaUri == null) {
            return;
        }

        // A player kept from earlier skips this block and is prepared again only if an error set
        // needsPrepare.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(context);
            player.addListener(playerListener);
            playerView.setPlayer(player);
            needsPrepare = true;
            if (videoListener != null) {
                player.setVideoListener(videoListener);
            }
        }
        if (needsPrepare) {
            DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(context, "exoPlayerTest"));
            MediaSource videoSource = new ExtractorMediaSource(mediaUri, mediaDataSourceFactory, new DefaultExtractorsFactory(), null, null);
            // Example: a player released at window 0 and 12000 ms is asked to seek to (0, 12000)
            // before prepare. After clearResumePosition, no seek is made.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
            // Cleared so a later initPlayer on the same player does not load the source again.
            needsPrepare = false;

            setVideoVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks the cause chain of a source error looking for BehindLiveWindowException. Errors of any
     * other type return false at once.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private void savePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // An unseekable window stores TIME_UNSET, and a negative position is raised to 0.
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    private void showController() {
        playerView.showController();
    }

    /**
     * Acts on player events itself before passing each one to eventListener, if one is set.
     */
    private Player.EventListener    playerListener  = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            if (eventListener != null)
                eventListener.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (eventListener != null)
                eventListener.onTracksChanged(trackGroups, trackSelections);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (eventListener != null)
                eventListener.onLoadingChanged(isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // At the end of playback the controls are shown.
            if (playbackState == Player.STATE_ENDED) {
                showController();
            }
            if (eventListener != null)
                eventListener.onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Any error means the source must be prepared again by the next initPlayer.
            needsPrepare = true;
            // After falling behind a live window, the saved position is discarded and the player
            // is prepared again right away. Other errors save the position and show the controls,
            // leaving the restart to a later initPlayer.
            if (isBehindLiveWindow(e)) {
                clearResumePosition();
                initPlayer();
            } else {
                savePosition();
                showController();
            }
            if (eventListener != null)
                eventListener.onPlayerError(e);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // While a new prepare is pending, the new position is saved so the next initPlayer
            // seeks to it.
            if (needsPrepare) {
                savePosition();
            }
            if (eventListener != null)
                eventListener.onPositionDiscontinuity(reason);
        }
    };

    public void setVideoVisibility(int visibility) {
        // The surface view can be null, in which case nothing changes.
        View surfaceView = playerView.getVideoSurfaceView();
        if (surfaceView != null) {
            surfaceView.setVisibility(visibility);
        }
    }
}
