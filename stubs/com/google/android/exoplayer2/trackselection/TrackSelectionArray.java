// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.trackselection;

/**
 * The selected tracks, passed to Player.EventListener.onTracksChanged. The stand-in player reports no track
 * information.
 */
public final class TrackSelectionArray {
}
