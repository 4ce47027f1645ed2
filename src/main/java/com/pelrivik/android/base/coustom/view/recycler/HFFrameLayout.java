package com.pelrivik.android.base.coustom.view.recycler;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Container of a header or footer row in HFRecyclerAdapter. With setCanAniamte(false) the row is
 * left out of the RecyclerView's layout animation.
 */
public class HFFrameLayout extends FrameLayout {
    private boolean canAnimate = true;

    public HFFrameLayout(Context context) {
        super(context);
    }

    public void setCanAniamte(boolean canAnimate) {
        this.canAnimate = canAnimate;
    }

    /**
     * The parent's layout animation is handed to each child through setAnimation, so dropping it
     * here keeps this row still while the other rows animate.
     */
    @Override
    public void setAnimation(Animation animation) {
        super.setAnimation(canAnimate ? animation : null);
    }
}
