package com.ajguan.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for EasyRefreshLayout (com.ajguan.library, JitPack only): a pull-to-refresh container for one content view.
 * Pulling the content down shows the header above it; releasing past the header's height starts a refresh and calls
 * EasyEvent.onRefreshing. The header, if it is an IRefreshHeader, is told about each state and move.
 */
public class EasyRefreshLayout extends ViewGroup {
    private static final long SHOW_COMPLETED_TIME = 500;
    private static final long SCROLL_DURATION = 300;
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private View headerView;
    private View contentView;
    private int headerHeight;
    private EasyEvent easyEvent;
    private LoadModel loadModel = LoadModel.NONE;
    private State state = State.RESET;

    // How far the content is pushed down, in pixels.
    private int offset;
    private ValueAnimator animator;

    private boolean touching;
    private boolean dragging;
    private boolean childCancelled;
    private int activePointerId;
    private float downY;
    private float lastY;

    private final Runnable scrollToTop = () -> animateTo(0);

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Replaces the header. A null header leaves the layout without one. */
    public void setRefreshHeadView(View headView) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = headView;
        headerHeight = 0;
        if (headView != null) {
            if (headView.getLayoutParams() == null) {
                headView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            addView(headView);
        }
    }

    /**
     * This stub stores loadModel but never reads it, so no load-more footer appears and onLoadMore
     * is never called, whatever model is set; the library itself loads more at the end of the list
     * unless the model is NONE.
     */
    public void setLoadMoreModel(LoadModel loadModel) {
        this.loadModel = loadModel;
    }

    public void addEasyEvent(EasyEvent event) {
        this.easyEvent = event;
    }

    /**
     * true shows the header in its refreshing state without calling onRefreshing (the caller loads by itself);
     * false puts it away at once.
     */
    public void setRefreshing(boolean refreshing) {
        removeCallbacks(scrollToTop);
        if (refreshing) {
            if (state == State.REFRESHING) {
                return;
            }
            if (state != State.PULL) {
                changeState(State.PULL);
            }
            changeState(State.REFRESHING);
            // Posted so the header has been measured when the layout is shown for the first time.
            post(() -> {
                if (state == State.REFRESHING && !touching) {
                    animateTo(headerHeight);
                }
            });
        } else {
            changeState(State.COMPLETE);
            animateTo(0);
        }
    }

    /** Ends a refresh: the header shows its completed state, then goes back up. */
    public void refreshComplete() {
        // A header still on its way down stops where it is.
        stopAnimation();
        changeState(State.COMPLETE);
        if (offset == 0) {
            changeState(State.RESET);
        } else if (!touching) {
            removeCallbacks(scrollToTop);
            postDelayed(scrollToTop, SHOW_COMPLETED_TIME);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = getContentView();
        if (content != null) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            content.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        View content = getContentView();
        if (content != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop() + offset;
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (headerView != null) {
            int headerWidth = headerView.getMeasuredWidth();
            int left = (width - headerWidth) / 2;
            headerView.layout(left, offset - headerHeight, left + headerWidth, offset);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (content == null || headerView == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                dragging = false;
                childCancelled = false;
                activePointerId = ev.getPointerId(0);
                downY = lastY = ev.getY();
                stopAnimation();
                removeCallbacks(scrollToTop);
                super.dispatchTouchEvent(ev);
                // Keeps the rest of the gesture coming here even when no child takes it.
                return true;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float y = ev.getY(index);
                float dy = y - lastY;
                lastY = y;
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    boolean pullDown = dy > 0 && !content.canScrollVertically(-1);
                    boolean pushUp = dy < 0 && offset > 0;
                    if (pullDown || pushUp) {
                        if (!childCancelled) {
                            sendToChildren(ev, MotionEvent.ACTION_CANCEL);
                            childCancelled = true;
                        }
                        moveTo(Math.max(0, offset + Math.round(dy * DRAG_RATE)));
                        return true;
                    }
                    if (childCancelled) {
                        // The header is back up and the finger keeps going: the content scrolls again from here.
                        sendToChildren(ev, MotionEvent.ACTION_DOWN);
                        childCancelled = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                activePointerId = ev.getPointerId(index);
                lastY = ev.getY(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == activePointerId) {
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                dragging = false;
                if (offset > 0) {
                    release();
                }
                if (childCancelled) {
                    childCancelled = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefreshing();
    }

    public interface LoadMoreEvent {
        void onLoadMore();
    }

    /** Refresh and load-more callbacks. With LoadModel.NONE only onRefreshing is called. */
    public interface EasyEvent extends OnRefreshListener, LoadMoreEvent {
    }

    // The first child that is not the header.
    private View getContentView() {
        if (contentView == null || contentView.getParent() != this) {
            contentView = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView) {
                    contentView = child;
                    break;
                }
            }
        }
        return contentView;
    }

    // Where the finger let go: past the header's height a refresh starts, otherwise everything goes back up.
    private void release() {
        if (state == State.REFRESHING) {
            if (offset > headerHeight) {
                animateTo(headerHeight);
            }
        } else if (state == State.PULL && offset >= headerHeight && headerHeight > 0) {
            changeState(State.REFRESHING);
            animateTo(headerHeight);
            if (easyEvent != null) {
                easyEvent.onRefreshing();
            }
        } else if (state == State.COMPLETE) {
            postDelayed(scrollToTop, SHOW_COMPLETED_TIME);
        } else {
            animateTo(0);
        }
    }

    private void moveTo(int target) {
        int last = offset;
        if (target == last) {
            return;
        }
        if (state == State.RESET && last == 0 && target > 0) {
            changeState(State.PULL);
        }
        offset = target;
        View content = getContentView();
        if (content != null) {
            content.offsetTopAndBottom(target - last);
        }
        if (headerView != null) {
            headerView.offsetTopAndBottom(target - last);
        }
        if (target == 0 && (state == State.PULL || state == State.COMPLETE)) {
            changeState(State.RESET);
        }
        if (headerView instanceof IRefreshHeader) {
            ((IRefreshHeader) headerView).onPositionChange(target, last, headerHeight, touching, state);
        }
        invalidate();
    }

    private void animateTo(int target) {
        stopAnimation();
        if (headerView == null) {
            return;
        }
        if (offset == target) {
            if (target == 0 && state == State.COMPLETE) {
                changeState(State.RESET);
            }
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void changeState(State newState) {
        state = newState;
        if (!(headerView instanceof IRefreshHeader)) {
            return;
        }
        IRefreshHeader header = (IRefreshHeader) headerView;
        switch (newState) {
            case RESET:
                header.reset();
                break;
            case PULL:
                header.pull();
                break;
            case REFRESHING:
                header.refreshing();
                break;
            case COMPLETE:
                header.complete();
                break;
        }
    }

    private void sendToChildren(MotionEvent ev, int action) {
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollToTop);
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
