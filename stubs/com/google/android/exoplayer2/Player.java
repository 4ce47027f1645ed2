// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A media player. Its media is a single window (index 0); positions and durations are in milliseconds.
 */
public interface Player {

    /** The player has no media to play: not prepared yet, or stopped by an error. */
    int STATE_IDLE = 1;
    /** The player can't play from the current position yet because more data must be loaded. */
    int STATE_BUFFERING = 2;
    /** The player can play from the current position. */
    int STATE_READY = 3;
    /** The player has finished playing the media. */
    int STATE_ENDED = 4;

    /** The timeline changed because the player was prepared. */
    int TIMELINE_CHANGE_REASON_PREPARED = 0;

    /** The position jumped because of a seek. */
    int DISCONTINUITY_REASON_SEEK = 1;

    /**
     * Listener of player events. Every method has an empty default.
     */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, int reason) {
            // Media from an extractor has no manifest.
            onTimelineChanged(timeline, null, reason);
        }

        default void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /** One of the STATE_ constants. */
    int getPlaybackState();

    /** Playback goes on whenever the state is STATE_READY while this is true. */
    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    /** Seeks in the current window. */
    void seekTo(long positionMs);

    /** A position of C.TIME_UNSET means the window's default position (its start). */
    void seekTo(int windowIndex, long positionMs);

    int getCurrentWindowIndex();

    boolean isCurrentWindowSeekable();

    long getCurrentPosition();

    /** C.TIME_UNSET while it is not known. */
    long getDuration();

    /** Frees the player; it must not be used afterwards. */
    void release();
}
