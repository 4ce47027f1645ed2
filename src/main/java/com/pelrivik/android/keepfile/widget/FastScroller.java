/*
 * Draws a draggable vertical thumb over a RecyclerView and lets the user drag it to jump through
 * the list. The object registers itself as the view's item decoration and touch listener and adds
 * a scroll listener. Scroll events move the thumb in proportion to the scroll offset and make it
 * visible. A drag maps the thumb position to an adapter position and scrolls a LinearLayoutManager
 * there. Visibility has two layers: state (hidden, visible or dragging) drives touch handling and
 * hide timers, while one ValueAnimator fades the drawable's alpha and animationState records its
 * phase. The thumb fades out 1.5 s after the last scroll, or 1.2 s after a drag ends.
 */
package com.pelrivik.android.keepfile.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepfile.R;

import org.jetbrains.annotations.NotNull;

public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private static final int[] PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};
    private static final int[] EMPTY_STATE_SET = new int[]{};
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_DRAGGING = 2;

    private static final int DRAG_NONE = 0;
    /**
     * Only vertical dragging exists, so dragState is either DRAG_NONE or DRAG_Y.
     */
    private static final int DRAG_Y = 2;

    /**
     * These are the fade phases. OUT means fully transparent, and onDrawOver then draws nothing.
     */
    private static final int ANIMATION_STATE_OUT = 0;
    private static final int ANIMATION_STATE_FADING_IN = 1;
    private static final int ANIMATION_STATE_IN = 2;
    private static final int ANIMATION_STATE_FADING_OUT = 3;

    private static final int HIDE_DELAY_AFTER_VISIBLE_MS = 1500;
    private static final int HIDE_DELAY_AFTER_DRAGGING_MS = 1200;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private RecyclerView recyclerView;

    private int state = STATE_HIDDEN;
    private int dragState = DRAG_NONE;

    /**
     * The animator runs from the current alpha fraction to 0 or 1. The update listener turns the
     * fraction into drawable alpha, and the end listener settles animationState.
     */
    final ValueAnimator showHideAnimator = ValueAnimator.ofFloat(0, 1);
    int animationState = ANIMATION_STATE_OUT;

    /**
     * The Y position of the last touch event.
     */
    float lastTouchY;


    /**
     * Posted on the RecyclerView by resetHideDelay; it starts a 500 ms fade-out.
     */
    private final Runnable hideRunnable = () -> hide(500);

    private final RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                    // While dragging, the thumb follows the finger, so scroll-driven placement is
                    // skipped to keep the two from fighting.
                    if (state != STATE_DRAGGING) {
                        updateThumbPosition(recyclerView.computeVerticalScrollOffset());
                    }
                }
            };

    final Drawable thumbDrawable;
    /**
     * Distance from the touch point to the thumb centre at ACTION_DOWN, so the thumb keeps its
     * grab point as it moves.
     */
    private float dragOffset;
    private boolean scrollable = false;
    /**
     * thumbOffset is the y of the thumb centre and ranges from thumbHeight/2 to viewHeight -
     * thumbHeight/2.
     */
    private int thumbHeight, thumbWidth, thumbOffset;

    private class AnimatorListener extends AnimatorListenerAdapter {

        /**
         * cancel() is followed by onAnimationEnd; this flag turns that end call into a no-op so a
         * reversed fade does not settle a final state.
         */
        private boolean cancelled = false;

        AnimatorListener() {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (cancelled) {
                cancelled = false;
                return;
            }
            // A final value of 0 means a fade-out finished and the thumb becomes hidden; any other
            // value means a fade-in finished.
            if (((Float) showHideAnimator.getAnimatedValue()).floatValue() == 0) {
                animationState = ANIMATION_STATE_OUT;
                setState(STATE_HIDDEN);
            } else {
                animationState = ANIMATION_STATE_IN;
                requestRedraw();
            }
        }
    }

    private class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

        AnimatorUpdater() {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // For example, an animated value of 0.5 gives alpha 127.
            int alpha = (int) (255 * ((Float) valueAnimator.getAnimatedValue()).floatValue());
            thumbDrawable.setAlpha(alpha);
            requestRedraw();
        }
    }

    public FastScroller(RecyclerView recyclerView) {
        this(recyclerView, ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.fast_scroll_thumb));
    }

    private FastScroller(RecyclerView recyclerView, Drawable verticalThumbDrawable) {
        this.thumbDrawable = verticalThumbDrawable;
        thumbHeight = verticalThumbDrawable.getIntrinsicHeight();
        thumbWidth = thumbDrawable.getIntrinsicWidth();
        // The thumb centre starts half a thumb below the top, which is the top of the track.
        thumbOffset = (int) (thumbHeight / 2f);
        thumbDrawable.setAlpha(255);
        showHideAnimator.addListener(new AnimatorListener());
        showHideAnimator.addUpdateListener(new AnimatorUpdater());
        attachToRecyclerView(recyclerView);
    }

    private void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // Reattaching to the same view does nothing; switching views first removes all three
        // callbacks from the old view.
        if (this.recyclerView == recyclerView) {
            return; // nothing to do
        }
        if (this.recyclerView != null) {
            destroyCallbacks();
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            setupCallbacks();
        }
    }

    private void drawVerticalScrollbar(Canvas canvas) {
        // Without RTL, the thumb sits at the right edge. Its top is the centre minus half the
        // thumb height.
        int left = viewWidth - thumbWidth;
        int top = thumbOffset - (thumbHeight / 2);

        thumbDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
        if (isLayoutRTL()) {
            // In RTL, translating by thumbWidth and mirroring horizontally draws the drawable
            // flipped at x 0..thumbWidth. The second scale and translate undo the change for later
            // drawing.
            canvas.translate(thumbWidth, top);
            canvas.scale(-1, 1);
            thumbDrawable.draw(canvas);
            canvas.scale(-1, 1);
            canvas.translate(-thumbWidth, -top);
        } else {
            canvas.translate(left, 0.0f);
            canvas.translate(0.0f, top);

            thumbDrawable.draw(canvas);

            // The translation is undone so that later decorations draw in the original
            // coordinates.
            canvas.translate(-left, -top);
        }
    }

    private void cancelHide() {
        recyclerView.removeCallbacks(hideRunnable);
    }

    private void destroyCallbacks() {
        recyclerView.removeItemDecoration(this);
        recyclerView.removeOnItemTouchListener(this);
        recyclerView.removeOnScrollListener(scrollListener);
        cancelHide();
    }

    private boolean isLayoutRTL() {
        return ViewCompat.getLayoutDirection(recyclerView) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * In RTL the horizontal hit zone is x up to half the thumb width from the left edge; otherwise
     * it is the full thumb width at the right edge. Vertically, the hit zone is the thumb's
     * current span.
     */
    private boolean isPointInsideVerticalThumb(float x, float y) {
        boolean insideHorizontally;
        if (isLayoutRTL()) {
            insideHorizontally = x <= thumbWidth / 2f;
        } else {
            insideHorizontally = x >= viewWidth - thumbWidth;
        }
        return insideHorizontally && y >= (thumbOffset - (thumbHeight / 2f)) && y <= (thumbOffset + thumbHeight / 2f);
    }

    @VisibleForTesting
    private void hide(int duration) {
        // A fade-in is cancelled and reversed from its current alpha; for example, at 0.6 it fades
        // from 0.6 to 0 over the given duration. A thumb that is already out or fading out is left
        // alone.
        switch (animationState) {
            case ANIMATION_STATE_FADING_IN:
                showHideAnimator.cancel();
                // Fall through
            case ANIMATION_STATE_IN:
                animationState = ANIMATION_STATE_FADING_OUT;
                showHideAnimator.setFloatValues((Float) showHideAnimator.getAnimatedValue(), 0f);
                showHideAnimator.setDuration(duration);
                showHideAnimator.start();
                break;
            default:
                // Already hidden or fading out.
                return;
        }
    }

    private void resetHideDelay(int delay) {
        cancelHide();
        recyclerView.postDelayed(hideRunnable, delay);
    }

    /**
     * Entering a drag sets the pressed drawable state and cancels the pending hide, so the thumb
     * stays while held. Every non-hidden state fades in; the hidden state only redraws, and the
     * fade-out comes from hide(). The field is assigned last because the checks compare the old
     * state with the new one.
     */
    private void setState(int state) {
        if (state == STATE_DRAGGING && this.state != STATE_DRAGGING) {
            thumbDrawable.setState(PRESSED_STATE_SET);

            cancelHide();
        }

        if (state == STATE_HIDDEN) {
            requestRedraw();
        } else {
            show();
        }

        // Leaving a drag re-arms hiding at 1.2 s. Each VISIBLE call re-arms it at 1.5 s, so
        // continued scrolling keeps postponing the fade.
        if (this.state == STATE_DRAGGING && state != STATE_DRAGGING) {
            thumbDrawable.setState(EMPTY_STATE_SET);
            resetHideDelay(HIDE_DELAY_AFTER_DRAGGING_MS);
        } else if (state == STATE_VISIBLE) {
            resetHideDelay(HIDE_DELAY_AFTER_VISIBLE_MS);
        }
        this.state = state;
    }

    private void setupCallbacks() {
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Moves under 2 px are ignored, and lastTouchY is not updated for them, so small moves add up.
     * Example: viewHeight 1000, thumbHeight 100, y 500 and dragOffset 0 give thumbOffset 500 and n
     * = 450/900 = 0.5, so 200 items map to position 100.
     */
    private void verticalScrollTo(float y) {
        if (Math.abs(lastTouchY - y) < 2) {
            return;
        }
        float newY = y + dragOffset;
        thumbOffset = (int) Math.max(thumbHeight / 2f, Math.min(viewHeight - thumbHeight / 2f, newY));

        float n = (thumbOffset - thumbHeight / 2f) / (viewHeight - thumbHeight);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (null != adapter) {
            int count = adapter.getItemCount();
            int position = (int) (count * n);
            int lastCount = count - 1;
            if (position > lastCount) {
                position = lastCount;
            } else if (position < 0) {
                position = 0;
            }

            // Dragging down never targets the first item, and dragging up never targets the last
            // item when there is more than one.
            if (lastTouchY < y) {
                if (position == 0) {
                    position = 1;
                }
            } else if (lastTouchY > y) {
                if (position == lastCount && count > 1) {
                    position = count - 2;
                }
            }

            // Only a LinearLayoutManager is scrolled; with any other layout manager the thumb
            // moves but the list does not.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            }
        }
        lastTouchY = y;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A size change, including the first draw at a non-zero size, stores the new size, hides
        // the thumb and skips this frame. The next scroll event then places the thumb using the
        // new height.
        if (viewWidth != recyclerView.getWidth() || viewHeight != recyclerView.getHeight()) {
            viewWidth = recyclerView.getWidth();
            viewHeight = recyclerView.getHeight();
            setState(STATE_HIDDEN);
            return;
        }

        // Drawing happens only when the thumb is not fully faded out and the content is taller
        // than the view.
        if (animationState != ANIMATION_STATE_OUT && scrollable) {
            drawVerticalScrollbar(c);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        // The gesture is claimed only for a DOWN on the visible thumb, or for any event during a
        // drag. A hidden thumb never intercepts.
        final boolean handled;
        if (state == STATE_VISIBLE) {
            boolean insideVerticalThumb = isPointInsideVerticalThumb(event.getX(), event.getY());
            if (event.getAction() == MotionEvent.ACTION_DOWN && insideVerticalThumb) {
                dragState = DRAG_Y;
                lastTouchY = (int) event.getY();
                setState(STATE_DRAGGING);
                handled = true;
            } else {
                handled = false;
            }
        } else if (state == STATE_DRAGGING) {
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // no-op
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        if (state == STATE_HIDDEN) {
            return;
        }


        // A DOWN outside the thumb is ignored and leaves the state unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean insideVerticalThumb = isPointInsideVerticalThumb(event.getX(), event.getY());
            if (insideVerticalThumb) {
                dragState = DRAG_Y;
                lastTouchY = (int) event.getY();
                dragOffset = thumbOffset - event.getY();
                setState(STATE_DRAGGING);
            } else {
                return;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && state == STATE_DRAGGING) {
            // Releasing ends the drag and returns to visible, which starts the 1.2 s hide delay.
            lastTouchY = 0;
            setState(STATE_VISIBLE);
            dragState = DRAG_NONE;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && state == STATE_DRAGGING) {
            // The thumb is shown on each move, which reverses any fade-out that started while it
            // was held.
            show();
            if (dragState == DRAG_Y) {
                verticalScrollTo(event.getY());
            }
        }
    }

    void requestRedraw() {
        recyclerView.invalidate();
    }

    /**
     * A fade-out is cancelled and reversed from its current alpha over 500 ms. Calls while the
     * thumb is shown or fading in do nothing.
     */
    public void show() {
        switch (animationState) {
            case ANIMATION_STATE_FADING_OUT:
                showHideAnimator.cancel();
                // Fall through
            case ANIMATION_STATE_OUT:
                animationState = ANIMATION_STATE_FADING_IN;
                showHideAnimator.setFloatValues((Float) showHideAnimator.getAnimatedValue(), 1f);
                showHideAnimator.setDuration(500);
                showHideAnimator.setStartDelay(0);
                showHideAnimator.start();
                break;
            default:
                // Already shown or fading in.
                break;
        }
    }

    /**
     * Updates the thumb positions based on current scroll extent & offset.
     */
    private void updateThumbPosition(int offsetY) {
        // Example: a range of 3000 and viewHeight 1000 give a scrollable distance of 2000. An
        // offset of 1000 gives n = 0.5, so with thumbHeight 100 the centre is 50 + 900 × 0.5 =
        // 500.
        int verticalScrollRange = recyclerView.computeVerticalScrollRange();
        // The scrollable distance: content range minus view height.
        int scrollableDistance = verticalScrollRange - viewHeight;
        // When the content fits, or the view is shorter than the thumb, the thumb is hidden and
        // not positioned.
        scrollable = scrollableDistance > 0 && viewHeight >= thumbHeight;
        if (!scrollable) {
            if (state != STATE_HIDDEN) {
                setState(STATE_HIDDEN);
            }
            return;
        }

        float n = offsetY * 1f / scrollableDistance;
        thumbOffset = (int) (thumbHeight / 2f + (viewHeight - thumbHeight) * n);
        if (state == STATE_HIDDEN || state == STATE_VISIBLE) {
            setState(STATE_VISIBLE);
        }
    }
}
