// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not the real library: written from its callers in the app.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The controller's time bar (exo_progress in exo_player_control_view). Here a plain SeekBar whose progress is the
 * position in milliseconds and whose max is the duration; PlayerControlView drives it.
 */
public class DefaultTimeBar extends SeekBar {

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
