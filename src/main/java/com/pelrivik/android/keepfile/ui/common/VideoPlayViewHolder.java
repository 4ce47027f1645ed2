/*
 * Plays one video, given as an http(s) URL or a local file path, in a SimpleExoPlayerView found
 * inside a supplied root view, and fades its controls and an optional close view in and out on
 * taps. The constructor registers the holder as a lifecycle observer when the context is a
 * LifecycleOwner, builds the VideoPlayHelper, starts playback of any URL passed in, and only then
 * binds the tap and visibility listeners. Lifecycle callbacks pause, stop or restart the helper,
 * and restarts are posted after a short delay. loadVideo swaps the URL and turns on tap toggling
 * 500 ms later; it is the only code that sets canToggle to true.
 */
package com.pelrivik.android.keepfile.ui.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.cylerix.android.keepfile.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.pelrivik.android.keepfile.uitls.VideoPlayHelper;

import java.io.File;

public class VideoPlayViewHolder implements LifecycleObserver {
    private Context context;
    private View rootView;
    private String url;
    private View controllerView;
    /**
     * The PlayerControlView that is the parent of controllerView; the tap listener toggles its
     * visibility and visibilityListener observes it.
     */
    private PlayerControlView controlView;
    /**
     * Optional close view; it stays null when no positive id was given, and every use checks for
     * that.
     */
    private View toggleView;
    private SimpleExoPlayerView playerView;
    private VideoPlayHelper playHelper;
    /**
     * Kept in a field so that dispatchFinish removes the same instance that bindListeners added.
     */
    private PlayerControlView.VisibilityListener visibilityListener;
    private OnFinishListening finishListener;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    public VideoPlayViewHolder(Context context, View root) {
        // With no URL and toggle 0 there is no close view, and nothing plays until loadVideo is
        // called.
        this(context, root, null, 0);
    }

    public VideoPlayViewHolder(Context context, View root, String url, int toggle) {
        this.context = context;
        this.rootView = root;
        this.url = url;

        // Registration makes the annotated lifecycle methods below follow the owner; with any
        // other context they are never called automatically.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }

        // initViews must run first because bindListeners reads controlView and toggleView, which
        // initViews assigns.
        initViews(toggle);
        bindListeners();
    }

    private void initViews(int toggle) {
        try {
            // A zero or negative id means no close view is wanted.
            if (toggle > 0) {
                toggleView = rootView.findViewById(toggle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != toggleView) {
            toggleView.setOnClickListener(view -> dispatchFinish());
            // The close view starts hidden, and visibilityListener shows it when the controls
            // appear.
            toggleView.setVisibility(View.GONE);
        }

        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(400);

        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(400);

        playerView = rootView.findViewById(R.id.view_exoplayer);
        // A timeout of 0 stops ExoPlayer's controller from hiding itself on a timer, so its
        // visibility changes come from taps.
        playerView.setControllerShowTimeoutMs(0);

        controllerView = playerView.findViewById(R.id.video_play_controller);
        // This relies on the layout nesting video_play_controller directly inside the
        // PlayerControlView; any other parent makes the cast throw.
        controlView = (PlayerControlView) controllerView.getParent();

        initPlayer();

        // This runs before bindListeners, so playback of a constructor URL starts before the tap
        // and visibility listeners exist.
        startPlayback();
    }

    private void dispatchFinish() {
        if (null != finishListener) {
            finishListener.onFinish();
        }
        // Once the listener is removed, the close view no longer fades back in when the controls
        // reappear.
        controlView.removeVisibilityListener(visibilityListener);
    }

    public interface OnFinishListening {
        void onFinish();
    }

    private void releasePlayer() {
        if (null != playHelper) {
            playHelper.pause();
        }
        // Only the helper is paused and it stays assigned, so initPlayer would not create a new
        // one afterwards.
        playerView.destroyDrawingCache();
    }


    @NonNull
    private View.OnClickListener createToggleListener() {
        return v -> {
            // Taps are ignored until loadVideo's delayed task has run, and this includes taps on
            // the subtitle view bound in bindListeners.
            if (!canToggle) {
                return;
            }
            // Both fades are cancelled first so that a half-finished fade does not clash with the
            // one about to start.
            fadeOutAnimation.cancel();
            fadeInAnimation.cancel();
            if (controlView.getVisibility() == View.VISIBLE) {
                controlView.startAnimation(fadeOutAnimation);
                controlView.setVisibility(View.GONE);
                // Without a close view, only the controls are hidden.
                if (null == toggleView) {
                    return;
                }
                toggleView.startAnimation(fadeOutAnimation);
                toggleView.setVisibility(View.GONE);
            } else {
                playerView.onTrackballEvent(null);
                controlView.startAnimation(fadeInAnimation);
                // Unlike the hide branch, this branch does not touch toggleView; showing it is
                // left to visibilityListener.
                controlView.setVisibility(View.VISIBLE);
            }
        };
    }

    @NonNull
    private Player.EventListener createPlayerListener() {
        // Every callback is empty, so the helper gets a listener that reacts to no player event.
        return new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }
        };
    }

    private void bindListeners() {
        // Taps on ExoPlayer's subtitle view toggle the controls, subject to canToggle.
        View subtitleView = rootView.findViewById(com.google.android.exoplayer2.R.id.exo_subtitles);
        subtitleView.setOnClickListener(createToggleListener());
        // It acts only on VISIBLE; hiding the close view is done by the tap listener, so a hide
        // reported any other way leaves the close view as it was.
        visibilityListener = visibility -> {
            if (null == toggleView) {
                return;
            }
            if (visibility == View.VISIBLE) {
                controlView.startAnimation(fadeInAnimation);
                toggleView.startAnimation(fadeInAnimation);
                toggleView.setVisibility(View.VISIBLE);
            }
        };
        controlView.addVisibilityListener(visibilityListener);
    }

    private void initPlayer() {
        // The null check means the helper and its player are created once per holder.
        if (null == playHelper) {
            playHelper = new VideoPlayHelper();
            playHelper.setup(context, playerView);
            playHelper.setEventListener(createPlayerListener());
        }
    }

    public void startPlayback() {
        // A null or empty URL plays nothing, as with the two-argument constructor.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = url.startsWith("http")
                ? Uri.parse(url)
                : Uri.fromFile(new File(url));
        playHelper.setMediaUri(uri);
        playHelper.resume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        releasePlayer();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // ON_PAUSE calls stop while ON_STOP calls pause, so stop runs first when the screen is
        // left.
        if (null != playHelper) {
            playHelper.stop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (null != playerView) {
            // The 500 ms delay is followed by an isShown recheck, so start is skipped if the view
            // has left the screen in the meantime.
            playerView.postDelayed(() -> {
                if (playerView.isShown() && null != playHelper) {
                    playHelper.start();
                }
            }, 500);
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (null != playerView) {
            // ON_START comes before ON_RESUME, so this 450 ms resume normally fires about 50 ms
            // before onResume's 500 ms start.
            playerView.postDelayed(() -> {
                if (playerView.isShown() && null != playHelper) {
                    playHelper.resume();
                }
            }, 450);
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (null != playHelper) {
            playHelper.pause();
        }
    }

    /**
     * Package-private flag read by the tap listener; it stays false until the first loadVideo
     * delay has passed.
     */
    boolean canToggle = false;

    public void loadVideo(String url) {
        setUrl(url);
        startPlayback();

        // INVISIBLE keeps the controller's layout space while the new video loads.
        controllerView.setVisibility(View.INVISIBLE);
        if (null != toggleView) {
            toggleView.setVisibility(View.GONE);
        }

        canToggle = false;
        // Each call posts its own task, so rapid calls each turn toggling back on and reinstall
        // the listener 500 ms after they were made.
        controllerView.postDelayed(() -> {
            canToggle = true;
            // controlView is left INVISIBLE while its child becomes visible, so the next tap takes
            // the show branch.
            controlView.setVisibility(View.INVISIBLE);
            controllerView.setVisibility(View.VISIBLE);
            // Listening on controlView itself lets a tap on the visible controls hide them again.
            controlView.setOnClickListener(createToggleListener());
        }, 500);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
