// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2;

/**
 * The structure of the media a player plays. The stand-in player's media is a single window.
 */
public abstract class Timeline {

    /** A timeline with no windows, the one a player has before it is prepared. */
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }
    };

    public abstract int getWindowCount();
}
