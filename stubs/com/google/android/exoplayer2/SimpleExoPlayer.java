// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player that plays its media through android.media.MediaPlayer and renders video onto a SurfaceView. It runs on
 * the thread that created it, which must have a Looper (else the main one), and reports to its listeners as the
 * library's player does: STATE_BUFFERING while the media prepares or rebuffers, STATE_READY when it can play,
 * STATE_ENDED at its end, STATE_IDLE before prepare and after an error (reported first through onPlayerError).
 */
public class SimpleExoPlayer implements Player {

    /**
     * Listener of video events.
     */
    public interface VideoListener {

        default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio) {
        }

        default void onRenderedFirstFrame() {
        }
    }

    /** The timeline of prepared media: one window. */
    private static final Timeline SINGLE_WINDOW = new Timeline() {
        @Override
        public int getWindowCount() {
            return 1;
        }
    };

    private final Context context;
    private final Handler handler;
    private final MediaPlayer mediaPlayer;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mediaPlayer.setDisplay(null);
        }
    };

    private SurfaceHolder surfaceHolder;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean isLoading;
    private boolean isPlaying;
    // Counts prepare calls, so that the outcome of an older preparation is dropped.
    private int preparations;
    // The MediaPlayer holds prepared media.
    private boolean prepared;
    // The MediaPlayer is started (not paused, not completed).
    private boolean started;
    // The MediaPlayer reported MEDIA_INFO_BUFFERING_START and not yet its end.
    private boolean rebuffering;
    // Seeks asked for through seekTo that the MediaPlayer has not completed yet.
    private int pendingSeeks;
    private boolean seekable;
    private long durationMs = C.TIME_UNSET;
    // The position while the MediaPlayer can't tell it: a seek before prepare, the last known one after an error.
    private long positionMs;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> {
            started = false;
            setPlaybackState(STATE_ENDED);
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> onSeekComplete());
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfo(what));
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            for (VideoListener listener : videoListeners) {
                listener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                onError(ExoPlaybackException.createForUnexpected(
                        new IllegalStateException("Media server died (" + extra + ")")));
            } else {
                onError(ExoPlaybackException.createForSource(
                        new IOException("MediaPlayer error " + what + " (" + extra + ")")));
            }
            // Handled: no completion follows.
            return true;
        });
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    /**
     * Replaces every video listener with this one (none if null).
     */
    public void setVideoListener(VideoListener listener) {
        videoListeners.clear();
        if (listener != null) {
            addVideoListener(listener);
        }
    }

    /**
     * Renders video onto this view's surface, once it exists.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    /**
     * Stops rendering onto this view if it is the one set.
     */
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceHolder != null && surfaceHolder == surfaceView.getHolder()) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Starts preparing the media; a position set by seekTo before this call is where playback starts. Failures
     * come back through onPlayerError.
     */
    public void prepare(MediaSource mediaSource) {
        int preparation = ++preparations;
        mediaPlayer.reset();
        prepared = false;
        started = false;
        rebuffering = false;
        pendingSeeks = 0;
        seekable = false;
        durationMs = C.TIME_UNSET;
        try {
            mediaSource.setDataSourceOn(context, mediaPlayer);
        } catch (IOException e) {
            // Reported later, as the library reports load errors.
            handler.post(() -> {
                if (preparation == preparations) {
                    onError(ExoPlaybackException.createForSource(e));
                }
            });
            setPlaybackState(STATE_BUFFERING);
            return;
        }
        if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        mediaPlayer.prepareAsync();
        setLoading(true);
        setPlaybackState(STATE_BUFFERING);
    }

    private void onPrepared() {
        prepared = true;
        int duration = mediaPlayer.getDuration();
        durationMs = duration > 0 ? duration : C.TIME_UNSET;
        // Media without a known duration (a live stream) can't be sought.
        seekable = durationMs != C.TIME_UNSET;
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(SINGLE_WINDOW, TIMELINE_CHANGE_REASON_PREPARED);
        }
        if (seekable && positionMs > 0) {
            mediaPlayer.seekTo((int) Math.min(positionMs, durationMs));
        }
        setLoading(false);
        setPlaybackState(STATE_READY);
    }

    private boolean onInfo(int what) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                for (VideoListener listener : videoListeners) {
                    listener.onRenderedFirstFrame();
                }
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                rebuffering = true;
                setLoading(true);
                if (playbackState == STATE_READY) {
                    setPlaybackState(STATE_BUFFERING);
                }
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                rebuffering = false;
                setLoading(false);
                if (playbackState == STATE_BUFFERING && pendingSeeks == 0) {
                    setPlaybackState(STATE_READY);
                }
                return true;
            default:
                return false;
        }
    }

    private void onSeekComplete() {
        if (pendingSeeks == 0) {
            // The seek onPrepared made to the position set before prepare.
            return;
        }
        pendingSeeks--;
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
        if (pendingSeeks == 0 && playbackState == STATE_BUFFERING && !rebuffering) {
            setPlaybackState(STATE_READY);
        }
    }

    /**
     * The error goes to the listeners first; the player is then idle unless one of them prepared it again.
     */
    private void onError(ExoPlaybackException error) {
        if (prepared) {
            positionMs = getCurrentPosition();
        }
        int preparation = preparations;
        prepared = false;
        started = false;
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        if (preparation == preparations) {
            setLoading(false);
            setPlaybackState(STATE_IDLE);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        updatePlayback();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        long position = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        if (!prepared) {
            this.positionMs = position;
            for (EventListener listener : listeners) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            }
            for (EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
            return;
        }
        pendingSeeks++;
        mediaPlayer.seekTo((int) Math.min(position, durationMs));
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState == STATE_ENDED) {
            setPlaybackState(STATE_BUFFERING);
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        return seekable;
    }

    @Override
    public long getCurrentPosition() {
        if (prepared) {
            positionMs = mediaPlayer.getCurrentPosition();
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        prepared = false;
        started = false;
        mediaPlayer.release();
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState == playbackState) {
            return;
        }
        this.playbackState = playbackState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        updatePlayback();
    }

    private void setLoading(boolean isLoading) {
        if (this.isLoading == isLoading) {
            return;
        }
        this.isLoading = isLoading;
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(isLoading);
        }
    }

    /**
     * Starts or pauses the MediaPlayer to match playWhenReady, and reports isPlaying (ready and meant to play).
     */
    private void updatePlayback() {
        if (prepared) {
            boolean run = playWhenReady && playbackState != STATE_ENDED;
            if (run && !started) {
                mediaPlayer.start();
                started = true;
            } else if (!run && started) {
                mediaPlayer.pause();
                started = false;
            }
        }
        boolean isPlaying = playbackState == STATE_READY && playWhenReady;
        if (this.isPlaying != isPlaying) {
            this.isPlaying = isPlaying;
            for (EventListener listener : listeners) {
                listener.onIsPlayingChanged(isPlaying);
            }
        }
    }
}
