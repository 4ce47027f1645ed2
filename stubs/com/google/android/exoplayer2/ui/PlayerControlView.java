// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.R;
import com.google.android.exoplayer2.Timeline;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Playback controls: play and pause buttons, position, duration and a time bar to seek with, from the layout
 * exo_player_control_view (the app's). show() makes it visible for showTimeoutMs (for good if that is 0 or less);
 * the visibility listeners hear of each show() and hide() that changes its visibility.
 */
public class PlayerControlView extends FrameLayout {

    /**
     * Listener of show() and hide().
     */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    private final CopyOnWriteArrayList<VisibilityListener> visibilityListeners = new CopyOnWriteArrayList<>();
    private final ComponentListener componentListener = new ComponentListener();
    private final View playButton;
    private final View pauseButton;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar timeBar;
    private final Runnable updateProgressAction = this::updateProgress;
    private final Runnable hideAction = this::hide;

    @Nullable private Player player;
    private int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    private boolean scrubbing;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here attrs and defStyleAttr only reach FrameLayout, and the layout is always
     * exo_player_control_view. The library's view also reads its own attributes from attrs, such
     * as show_timeout and controller_layout_id, so a timeout or layout set in XML has no effect in
     * this stub.
     */
    public PlayerControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.exo_player_control_view, this);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        playButton = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        positionView = findViewById(R.id.exo_position);
        durationView = findViewById(R.id.exo_duration);
        timeBar = findViewById(R.id.exo_progress);
        playButton.setOnClickListener(componentListener);
        pauseButton.setOnClickListener(componentListener);
        timeBar.setOnSeekBarChangeListener(componentListener);
    }

    public void setPlayer(@Nullable Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        updateAll();
    }

    public void addVisibilityListener(VisibilityListener listener) {
        visibilityListeners.add(listener);
    }

    public void removeVisibilityListener(VisibilityListener listener) {
        visibilityListeners.remove(listener);
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        if (isVisible()) {
            // Restarts the timeout with the new value.
            hideAfterTimeout();
        }
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            for (VisibilityListener listener : visibilityListeners) {
                listener.onVisibilityChange(getVisibility());
            }
            updateAll();
        }
        hideAfterTimeout();
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            for (VisibilityListener listener : visibilityListeners) {
                listener.onVisibilityChange(getVisibility());
            }
            removeCallbacks(updateProgressAction);
            removeCallbacks(hideAction);
        }
    }

    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    private void updateAll() {
        updatePlayPauseButton();
        updateProgress();
    }

    private void updatePlayPauseButton() {
        if (!isVisible()) {
            return;
        }
        boolean playing = isPlaying();
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
    }

    private boolean isPlaying() {
        return player != null
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlayWhenReady();
    }

    /**
     * In this stub only visibility stops these updates. The library's view also stops them while
     * it is detached from its window, so here the posted progress tick keeps running after
     * detaching until hide() removes it.
     */
    private void updateProgress() {
        if (!isVisible()) {
            return;
        }
        long position = player == null ? 0 : player.getCurrentPosition();
        long duration = player == null || player.getDuration() == C.TIME_UNSET ? 0 : player.getDuration();
        durationView.setText(formatTime(duration));
        if (!scrubbing) {
            positionView.setText(formatTime(position));
            timeBar.setMax((int) duration);
            timeBar.setProgress((int) position);
        }
        timeBar.setEnabled(player != null && player.isCurrentWindowSeekable());

        // Ticks while the media is loaded: on the next whole second while playing, else every second.
        removeCallbacks(updateProgressAction);
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs = 1000;
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                delayMs = 1000 - position % 1000;
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }

    private static String formatTime(long timeMs) {
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private final class ComponentListener implements Player.EventListener, View.OnClickListener,
            SeekBar.OnSeekBarChangeListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
            updateProgress();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            updateProgress();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateProgress();
        }

        @Override
        public void onClick(View view) {
            if (player == null) {
                return;
            }
            if (view == playButton) {
                // Play at the end starts over.
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(player.getCurrentWindowIndex(), C.TIME_UNSET);
                }
                player.setPlayWhenReady(true);
            } else if (view == pauseButton) {
                player.setPlayWhenReady(false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            scrubbing = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                positionView.setText(formatTime(progress));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scrubbing = false;
            if (player != null) {
                player.seekTo(player.getCurrentWindowIndex(), seekBar.getProgress());
            }
        }
    }
}
