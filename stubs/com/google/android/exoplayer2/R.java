// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2;

/**
 * The library's R. The build would generate it with the app's values; here it names the app's own resources.
 */
public final class R {

    public static final class id {
        public static final int exo_duration = com.cylerix.android.keepfile.R.id.exo_duration;
        public static final int exo_pause = com.cylerix.android.keepfile.R.id.exo_pause;
        public static final int exo_play = com.cylerix.android.keepfile.R.id.exo_play;
        public static final int exo_position = com.cylerix.android.keepfile.R.id.exo_position;
        public static final int exo_progress = com.cylerix.android.keepfile.R.id.exo_progress;
        public static final int exo_subtitles = com.cylerix.android.keepfile.R.id.exo_subtitles;
    }

    public static final class layout {
        public static final int exo_player_control_view = com.cylerix.android.keepfile.R.layout.exo_player_control_view;
    }
}
