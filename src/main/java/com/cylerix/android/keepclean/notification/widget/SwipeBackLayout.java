/*
 * A FrameLayout whose first child can be dragged left, right or upward, fading as it moves, and
 * which calls onFinish once the child has moved a full width or height. It also reports a short
 * tap as onClick. Touches reach ViewDragHelper only while swipeEnabled is true. The first step
 * over 10 px along an axis locks swipeState to that axis until the child snaps back or reaches the
 * edge. On release the child settles off-screen past finishHeightProportion, or back to where it
 * was captured, with computeScroll driving the settle. finishCalled limits onFinish to one call
 * and then stops interception.
 */
package com.cylerix.android.keepclean.notification.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import com.pelrivik.android.base.utils.L;

public class SwipeBackLayout extends FrameLayout {

    private View contentView;
    private ViewDragHelper dragHelper;
    /**
     * 0 means no axis has been chosen, 1 a vertical drag, 2 a horizontal one. The clamp callbacks
     * set it, and a snap-back or reaching the edge resets it to 0.
     */
    private int swipeState = 0;
    /**
     * Fraction of width or height over which alpha falls from 1 to 0. On a 1000 px wide layout a
     * 150 px offset gives 0.5, and 300 px or more gives 0.
     */
    private float fadeProportion = 0.3f;
    private boolean changeAlpha = true;
    /**
     * Release threshold, about one third of width or height. On a 1080 px wide layout, release at
     * left 400 settles off to the right, while release at left 300 snaps back.
     */
    private float finishHeightProportion = 0.33333334f;
    /**
     * Set when onFinish fires and never cleared in this class, so the layout finishes once.
     */
    private boolean finishCalled;
    private SwipeBackListener listener;

    /**
     * True from ACTION_DOWN until the finger moves over 300 px, the gesture is cancelled, the
     * finger lifts, or 300 ms pass. Only while it is true can ACTION_UP count as a click.
     */
    private boolean clickPending = false;

    /**
     * When false, the drag helper gets no events, interception falls back to FrameLayout, and taps
     * do not reach onClick.
     */
    public boolean swipeEnabled = false;

    public interface SwipeBackListener {
        /**
         * 滑动监听回调
         *
         * @param slideOffset 内容View的透明度(1为未滑动)
         */
        void onSlide(float slideOffset);
        /**
         * 点击了整个页面的回调
         */
        void onClick();
        /**
         * 滑动到指定位置的回调
         */
        void onFinish();
    }

    public SwipeBackLayout(Context context) {
        super(context);
        initDragHelper();
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initDragHelper();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Keeps redrawing while a settle started in onViewReleased is still moving the child.
        if (swipeEnabled && dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is tracked, and it starts fully opaque.
        if (getChildCount() >= 1) {
            contentView = getChildAt(0);
            contentView.setAlpha(1.0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // After finish, or while disabled, FrameLayout decides. Otherwise the helper takes over
        // once a drag begins on the child.
        if (finishCalled || !swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    int downX = 0;
    int downY = 0;
    int currentX = 0;
    int currentY = 0;

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (swipeEnabled) {
            // The drag helper sees the event first, but click tracking below runs on every event.
            // Returning true keeps the rest of the gesture coming here.
            dragHelper.processTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
            clickPending = true;
            // If ACTION_UP does not come within 300 ms, clickTimeoutRunnable clears clickPending
            // and the tap is ignored.
            postDelayed(clickTimeoutRunnable, 300);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            currentX = (int) event.getX();
            currentY = (int) event.getY();
            // More than 300 px on either axis counts as a swipe. For example, down at (100,500)
            // and up at (120,520) within 300 ms is a click.
            if (Math.abs(currentX - downX) > 300 || Math.abs(currentY - downY) > 300) {
                clickPending = false;
                removeCallbacks(clickTimeoutRunnable);
            } else {
                if (clickPending) {
                    if (swipeEnabled && listener != null) {
                        listener.onClick();
                    }
                }
                clickPending = false;
                removeCallbacks(clickTimeoutRunnable);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            currentX = (int) event.getX();
            currentY = (int) event.getY();
            if (Math.abs(currentX - downX) > 300 || Math.abs(currentY - downY) > 300) {
                clickPending = false;
                removeCallbacks(clickTimeoutRunnable);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            clickPending = false;
            removeCallbacks(clickTimeoutRunnable);
        }
        return true;
    }

    /**
     * Ends the click window when the 300 ms delay posted on ACTION_DOWN elapses.
     */
    Runnable clickTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (clickPending) {
                clickPending = false;
            }
        }
    };

    /**
     * 设置滑动中要不要改变透明度
     *
     * @param changeAlpha
     */
    public void setChangeAlpha(boolean changeAlpha) {
        this.changeAlpha = changeAlpha;
    }

    /**
     * 设置手指放开后和滑动到这个高度都可以触发finish回调
     *
     * @param finishHeightProportion
     */
    public void setFinishHeightProportion(float finishHeightProportion) {
        this.finishHeightProportion = finishHeightProportion;
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化ViewDragHelper拖拽辅助类
     */
    private void initDragHelper() {
        // Sensitivity 1.0 leaves the helper's touch slop unscaled. The callback remembers the
        // child's position at capture, which the clamps and the snap-back use as the origin.
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            int capturedLeft = 0;
            int capturedTop = 0;
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content view can be captured, and its current left and top are
                // recorded.
                if (contentView.equals(child)) {
                    capturedLeft = child.getLeft();
                    capturedTop = child.getTop();
                    return true;
                }
                return false;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Once horizontal, the child follows the finger within one layout width either
                // way.
                if (swipeState == 2) {
                    if (contentView.equals(child)) {
                        if (left > capturedLeft) {
                            return Math.min(left, getWidth());
                        } else {
                            return Math.max(left, -getWidth());
                        }
                    } else {
                        return capturedLeft;
                    }
                } else if (swipeState == 0) {
                    // While undecided, a horizontal step over 10 px locks the drag to horizontal.
                    // Smaller steps keep the child at its captured left.
                    if (Math.abs(dx) > 10) {
                        swipeState = 2;
                        if (left > capturedLeft) {
                            return Math.min(left, getWidth());
                        } else {
                            return Math.max(left, -getWidth());
                        }
                    }
                }
                // In the vertical state or on a small step, the child stays pinned to its captured
                // left.
                return capturedLeft;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                if (swipeState == 1) {
                    if (contentView.equals(child)) {
                        // Vertical drags only go up: a top below the captured top is clamped back
                        // to it.
                        return Math.min(top, capturedTop);
                    } else {
                        return capturedTop;
                    }
                } else if (swipeState == 0) {
                    if (Math.abs(dy) > 10) {
                        swipeState = 1;
                        return Math.min(top, capturedTop);
                    }
                }
                return capturedTop;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (contentView.equals(changedView)) {
                    if (swipeState == 2) {// left - right
                        // 如果左右滑动到设置的界限就回调finish
                        if (Math.abs(contentView.getLeft()) >= getWidth()) {
                            swipeState = 0;
                            if (!finishCalled) {
                                finishCalled = true;
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        }
                        L.logInfo("contentViewLeft:" + left + " dx:" + dx, new Object[0]);
                        // 计算出左右滑动的进度百分比
                        float fadeAllowablePixels = getWidth() * fadeProportion;
                        // Alpha falls linearly with the absolute offset and is clamped to [0,1].
                        // For width 1000 and left -100, alpha is (300-100)/300, about 0.67.
                        float alpha = Math.min(1, Math.max((fadeAllowablePixels - Math.abs(left)) / fadeAllowablePixels, 0));
                        // 更新内容View的透明度
                        if (changeAlpha) {
                            contentView.setAlpha(alpha);
                        }
                        if (listener != null) {
                            listener.onSlide(alpha);
                        }
                    } else if (swipeState == 1) {// top - bottom
                        // 如果上下滑动到设置的界限就回调finish
                        if (Math.abs(contentView.getTop()) >= getHeight()) {
                            swipeState = 0;
                            if (!finishCalled) {
                                finishCalled = true;
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        }
                        L.logInfo("contentViewtop:" + top + " dy:" + dx, new Object[0]);
                        // 计算出上下滑动的进度百分比
                        float fadeAllowablePixels = getHeight() * fadeProportion;
                        // Same fade as the horizontal case, measured over the height.
                        float alpha = Math.min(1, Math.max((fadeAllowablePixels - Math.abs(top)) / fadeAllowablePixels, 0));
                        // 更新内容View的透明度
                        if (changeAlpha) {
                            contentView.setAlpha(alpha);
                        }
                        if (listener != null) {
                            listener.onSlide(alpha);
                        }
                    }
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (swipeState == 2) {// left - right
                    if (contentView.equals(releasedChild)) {
                        // 如果滑动大于一定的百分比就自动继续滑动到finish
                        if (contentView.getLeft() >= getWidth() * finishHeightProportion) {
                            dragHelper.settleCapturedViewAt(getWidth(), capturedTop);
                        } else if (contentView.getLeft() <= -getWidth() * finishHeightProportion) {
                            dragHelper.settleCapturedViewAt(-getWidth(), capturedTop);
                        } else {
                            dragHelper.settleCapturedViewAt(capturedLeft, capturedTop);
                            swipeState = 0;
                        }
                        // invalidate leads to computeScroll, which drives the settle.
                        invalidate();
                    }
                } else if (swipeState == 1) {// top - bottom
                    if (contentView.equals(releasedChild)) {
                        // 如果滑动大于一定的百分比就自动继续滑动到finish
                        if (Math.abs(contentView.getTop()) >= (getHeight() * finishHeightProportion)) {
                            dragHelper.settleCapturedViewAt(capturedLeft, -getHeight());
                        } else {
                            dragHelper.settleCapturedViewAt(capturedLeft, capturedTop);
                            swipeState = 0;
                        }
                        invalidate();
                    }
                }
            }
        });
    }

    /**
     * 复原content的透明度
     */
    public void resetContentAlpha() {
        // Restores full opacity, for example after a snap-back. swipeState and finishCalled are
        // left unchanged.
        if (getChildCount() >= 1) {
            contentView = getChildAt(0);
            contentView.setAlpha(1.0f);
        }
    }
}
