// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2;

/**
 * The parameters that apply to playback. The stand-in player always plays at normal speed and pitch.
 */
public final class PlaybackParameters {

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
