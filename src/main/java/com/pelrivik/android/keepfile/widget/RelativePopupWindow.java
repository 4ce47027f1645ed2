/*
 * Shows a PopupWindow placed next to an anchor view, using integer vertical and horizontal
 * alignment codes plus extra x/y offsets. showAligned first measures the content view from the
 * popup's own width and height so the alignment math can use its size. It then shifts the offsets
 * for each code and shows the popup either as a drop-down of the anchor (clipping on) or at an
 * absolute window position (clipping off). The two annotations are source-only markers on the
 * alignment parameters and define no values.
 */
package com.pelrivik.android.keepfile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.widget.PopupWindowCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"unused", "WeakerAccess"})
public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow() {
    }

    public RelativePopupWindow(Context context) {
        super(context);
    }

    public RelativePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativePopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the measure mode for a popup dimension: UNSPECIFIED for wrap_content, EXACTLY otherwise.
     *
     * @param measureSpec the popup width or height
     * @return the measure mode
     */
    private static int getMeasureMode(int measureSpec) {
        // Any value other than WRAP_CONTENT, such as a fixed pixel width, is measured EXACTLY.
        if (measureSpec != ViewGroup.LayoutParams.WRAP_CONTENT) return View.MeasureSpec.EXACTLY;
        else return View.MeasureSpec.UNSPECIFIED;
    }

    /**
     * Utility method for creating measure spec.
     *
     * @param measureSpec measure spec
     * @return integer MeasureSpec.
     */
    private static int toMeasureSpec(int measureSpec) {
        // The argument is a plain layout dimension, not a packed spec; getSize strips the top two
        // mode bits, so a width like 300 passes through as 300.
        int size = View.MeasureSpec.getSize(measureSpec);
        int mode = getMeasureMode(measureSpec);

        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    public void show(@NonNull View anchorView, int alignVertical, int alignHorizontal, int x, int y) {
        // Clipping is always on here, so this always takes the drop-down path.
        showAligned(anchorView, alignVertical, alignHorizontal, x, y, true);
    }

    public void showAligned(@NonNull View anchorView, @VerticalPosition int alignVertical, @HorizontalPosition int alignHorizontal, int x, int y, boolean clipEnabled) {

        setClippingEnabled(clipEnabled);

        View contentView = getContentView();

        // The popup has not been laid out yet, so its content is measured here; these measured
        // sizes drive the alignment shifts below.
        contentView.measure(
                toMeasureSpec(getWidth()),
                toMeasureSpec(getHeight())
        );

        int measuredWidth = contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();

        // Manually locate the popup window when the clipping option is disabled.
        if (!clipEnabled) {
            final int[] location = new int[2];
            // The anchor's top-left plus its height puts y at the anchor's bottom edge, the same
            // origin a drop-down uses, so both paths share the alignment math.
            anchorView.getLocationInWindow(location);
            x += location[0];
            y += location[1] + anchorView.getHeight();
        }

        // Adjust the vertical offset for the requested alignment; 2 keeps the popup below the anchor
        switch (alignVertical) {
            // Centers the popup vertically on the anchor. Example: anchor 100 tall, popup 40 tall,
            // y of 0 becomes -(20 + 50) = -70.
            case 0:
                y -= measuredHeight / 2 + anchorView.getHeight() / 2;
                break;
            // Moves the popup up by its own height, so its bottom edge lines up with the anchor's
            // bottom.
            case 4:
                y -= measuredHeight;
                break;
            // Lines up the popup's top edge with the anchor's top.
            case 3:
                y -= anchorView.getHeight();
                break;
            // Places the whole popup above the anchor.
            case 1:
                y -= measuredHeight + anchorView.getHeight();
                break;
            default:
                break;

        }

        // Adjust the horizontal offset for the requested alignment; 3 keeps the anchor's left edge
        switch (alignHorizontal) {
            // Starts the popup at the anchor's right edge.
            case 2:
                x += anchorView.getWidth();
                break;
            // Places the whole popup to the left of the anchor.
            case 1:
                x -= measuredWidth;
                break;
            // Lines up the right edges. Example: popup 200 wide, anchor 80 wide, x drops by 120.
            case 4:
                x -= measuredWidth - anchorView.getWidth();
                break;
            // Centers the popup horizontally on the anchor.
            case 0:
                x += anchorView.getWidth() / 2 - measuredWidth / 2;
                break;
            default:
                break;
        }

        // The drop-down offsets are relative to the anchor's bottom-left, while showAtLocation
        // takes the window coordinates built above.
        if (clipEnabled) PopupWindowCompat.showAsDropDown(this, anchorView, x, y, Gravity.NO_GRAVITY);
        else showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VerticalPosition {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface HorizontalPosition {

    }
}
