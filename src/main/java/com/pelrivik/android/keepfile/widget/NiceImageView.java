/*
 * Image view that clips its drawable to a circle or a rounded rectangle, can tint it with a mask
 * colour and strokes one or two borders. Attributes are read once in the constructor, and
 * onSizeChanged derives the border rectangle, image rectangle and circle radius from the view
 * size. onDraw draws the image into an offscreen layer, erases everything outside the clip shape
 * with a Porter-Duff mode, restores the layer and then strokes the borders at full size. The
 * setters take dp values, convert them to pixels and rebuild the affected geometry before
 * invalidating. Inner borders are kept only in circle mode.
 */
package com.pelrivik.android.keepfile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.android.keepfile.R;

public class NiceImageView extends AppCompatImageView {

    private Context context;
    /**
     * Circle radius, half the smaller side, set in updateImageRect; used only in circle mode.
     */
    private float radius;
    /**
     * Eight values in x/y pairs, clockwise from top-left, as Path.addRoundRect expects. The outer
     * radii shape the border stroke, and the inner radii, half a border smaller, clip the image.
     */
    private float[] outerRadii;
    private float[] innerRadii;
    private RectF borderRect;
    private RectF imageRect;
    private Paint paint;
    private Path clipPath;
    private Xfermode xfermode;
    private Path maskPath;
    private int viewWidth;
    private int viewHeight;

    private int cornerRadius;
    private int cornerTopLeftRadius;
    private int cornerTopRightRadius;
    private int cornerBottomLeftRadius;
    private int cornerBottomRightRadius;
    private int borderWidth;
    private int borderColor = Color.WHITE;
    private int innerBorderWidth;
    private int innerBorderColor = Color.WHITE;
    /**
     * Drawn over the clipped image unless it is transparent; the default of 0 means no mask.
     */
    private int maskColor;
    private boolean circleMode;
    /**
     * When true, the image is not shrunk and the borders are drawn over its edge.
     */
    private boolean borderOverlay;


    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.NiceImageView, 0, 0);

        // Only attributes present in the XML are visited; the rest keep the field defaults, which
        // are white border colours and zero sizes.
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.NiceImageView_is_border_overlay) {
                borderOverlay = typedArray.getBoolean(index, borderOverlay);
                continue;
            }
            if (index == R.styleable.NiceImageView_is_circle) {
                circleMode = typedArray.getBoolean(index, circleMode);
                continue;
            }
            if (index == R.styleable.NiceImageView_border_width) {
                borderWidth = typedArray.getDimensionPixelSize(index, borderWidth);
                continue;
            }
            if (index == R.styleable.NiceImageView_border_color) {
                borderColor = typedArray.getColor(index, borderColor);
                continue;
            }
            if (index == R.styleable.NiceImageView_inner_border_width) {
                innerBorderWidth = typedArray.getDimensionPixelSize(index, innerBorderWidth);
                continue;
            }
            if (index == R.styleable.NiceImageView_inner_border_color) {
                innerBorderColor = typedArray.getColor(index, innerBorderColor);
                continue;
            }
            if (index == R.styleable.NiceImageView_corner_radius) {
                cornerRadius = typedArray.getDimensionPixelSize(index, cornerRadius);
                continue;
            }
            if (index == R.styleable.NiceImageView_corner_top_left_radius) {
                cornerTopLeftRadius = typedArray.getDimensionPixelSize(index, cornerTopLeftRadius);
                continue;
            }
            if (index == R.styleable.NiceImageView_corner_top_right_radius) {
                cornerTopRightRadius = typedArray.getDimensionPixelSize(index, cornerTopRightRadius);
                continue;
            }
            if (index == R.styleable.NiceImageView_corner_bottom_left_radius) {
                cornerBottomLeftRadius = typedArray.getDimensionPixelSize(index, cornerBottomLeftRadius);
                continue;
            }
            if (index == R.styleable.NiceImageView_corner_bottom_right_radius) {
                cornerBottomRightRadius = typedArray.getDimensionPixelSize(index, cornerBottomRightRadius);
                continue;
            }
            if (index == R.styleable.NiceImageView_mask_color) {
                maskColor = typedArray.getColor(index, maskColor);
            }
        }
        typedArray.recycle();

        outerRadii = new float[8];
        innerRadii = new float[8];
        borderRect = new RectF();
        imageRect = new RectF();
        paint = new Paint();
        clipPath = new Path();

        // Up to API 27 the clip shape itself is drawn with DST_IN, keeping image pixels only
        // inside it. Later levels draw the image rectangle minus the shape with DST_OUT, erasing
        // the pixels outside it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        } else {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            maskPath = new Path();
        }

        // In circle mode the corner radii are skipped; in rectangle mode innerBorderWidth is
        // forced to 0.
        updateCornerRadii();
        updateInnerBorderWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer is bounded by imageRect, so the Porter-Duff erase touches only the image
        // pixels and not what lies behind the view.
        canvas.saveLayer(imageRect, null, Canvas.ALL_SAVE_FLAG);

        if (!borderOverlay) {
            // Without overlay, the image and the clip shape drawn after it shrink about the centre
            // to leave a ring for the borders. For example, a width of 200 with border 4 and inner
            // border 2 gives a scale of (200 - 8 - 4) / 200 = 0.94.
            canvas.scale((viewWidth * 1.0f - borderWidth * 2 - innerBorderWidth * 2) / viewWidth,
                    (viewHeight * 1.0f - borderWidth * 2 - innerBorderWidth * 2) / viewHeight,
                    viewWidth / 2.0f, viewHeight / 2.0f);
        }

        super.onDraw(canvas);

        // The paint and path are shared with border drawing, so both are reset every frame.
        paint.reset();
        clipPath.reset();
        if (circleMode) {
            clipPath.addCircle(viewWidth / 2.0f, viewHeight / 2.0f, radius, Path.Direction.CCW);
        } else {
            clipPath.addRoundRect(imageRect, innerRadii, Path.Direction.CCW);
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            canvas.drawPath(clipPath, paint);
        } else {
            maskPath.addRect(imageRect, Path.Direction.CCW);
            maskPath.op(clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(maskPath, paint);
            maskPath.reset();
        }
        paint.setXfermode(null);
        // The mask is drawn with no xfermode over the clip shape, tinting only the visible image.
        if (maskColor != Color.TRANSPARENT) {
            paint.setColor(maskColor);
            canvas.drawPath(clipPath, paint);
        }

        canvas.restore();

        // Borders are drawn after restore, unscaled, so they sit in the ring freed by the scaling.
        drawBorder(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateBorderRect();
        updateImageRect();
    }

    private void drawBorder(Canvas canvas) {
        // Example in circle mode: radius 100, border 4 and inner border 2 put the outer stroke
        // centre at 98 and the inner one at 95. Rectangle mode draws only the outer border.
        if (circleMode) {
            if (borderWidth > 0) {
                drawCircleBorder(canvas, borderWidth, borderColor, radius - borderWidth / 2.0f);
            }
            if (innerBorderWidth > 0) {
                drawCircleBorder(canvas, innerBorderWidth, innerBorderColor, radius - borderWidth - innerBorderWidth / 2.0f);
            }
        } else {
            if (borderWidth > 0) {
                drawRoundRectBorder(canvas, borderWidth, borderColor, borderRect, outerRadii);
            }
        }
    }

    private void drawCircleBorder(Canvas canvas, int borderWidth, int borderColor, float radius) {
        setupBorderPaint(borderWidth, borderColor);
        clipPath.addCircle(viewWidth / 2.0f, viewHeight / 2.0f, radius, Path.Direction.CCW);
        canvas.drawPath(clipPath, paint);
    }

    private void drawRoundRectBorder(Canvas canvas, int borderWidth, int borderColor, RectF rect, float[] radii) {
        setupBorderPaint(borderWidth, borderColor);
        clipPath.addRoundRect(rect, radii, Path.Direction.CCW);
        canvas.drawPath(clipPath, paint);
    }

    /**
     * clipPath still holds the image clip shape, so it is cleared first. Strokes are centred on
     * the path.
     */
    private void setupBorderPaint(int borderWidth, int borderColor) {
        clipPath.reset();
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
    }

    private void updateInnerBorderWidth() {
        if (!circleMode) {
            innerBorderWidth = 0;
        }
    }

    /**
     * The rectangle is inset by half the border so the centred stroke stays inside the view; for
     * example, border 4 in a 200×100 view gives (2, 2, 198, 98).
     */
    private void updateBorderRect() {
        if (!circleMode) {
            borderRect.set(borderWidth / 2.0f, borderWidth / 2.0f,
                    viewWidth - borderWidth / 2.0f, viewHeight - borderWidth / 2.0f);
        }
    }

    /**
     * A positive uniform cornerRadius overrides all per-corner values. The inner radii are half a
     * border smaller so the clip follows the inner edge of the stroke.
     */
    private void updateCornerRadii() {
        if (circleMode) {
            return;
        }

        if (cornerRadius > 0) {
            for (int i = 0, len = outerRadii.length; i < len; i++) {
                outerRadii[i] = cornerRadius;
                innerRadii[i] = cornerRadius - borderWidth / 2.0f;
            }
            return;
        }

        outerRadii[0] = outerRadii[1] = cornerTopLeftRadius;
        outerRadii[2] = outerRadii[3] = cornerTopRightRadius;
        outerRadii[4] = outerRadii[5] = cornerBottomRightRadius;
        outerRadii[6] = outerRadii[7] = cornerBottomLeftRadius;

        innerRadii[0] = innerRadii[1] = cornerTopLeftRadius - borderWidth / 2.0f;
        innerRadii[2] = innerRadii[3] = cornerTopRightRadius - borderWidth / 2.0f;
        innerRadii[4] = innerRadii[5] = cornerBottomRightRadius - borderWidth / 2.0f;
        innerRadii[6] = innerRadii[7] = cornerBottomLeftRadius - borderWidth / 2.0f;
    }

    /**
     * In circle mode the image rectangle is the centred square around the circle. In rectangle
     * mode with overlay, imageRect becomes the borderRect object itself, so later border updates
     * move it too.
     */
    private void updateImageRect() {
        if (circleMode) {
            radius = Math.min(viewWidth, viewHeight) / 2.0f;
            imageRect.set(viewWidth / 2.0f - radius, viewHeight / 2.0f - radius,
                    viewWidth / 2.0f + radius, viewHeight / 2.0f + radius);
        } else {
            imageRect.set(0, 0, viewWidth, viewHeight);
            if (borderOverlay) {
                imageRect = borderRect;
            }
        }
    }

    /**
     * Per-corner setters pass true to clear cornerRadius, since a positive uniform radius would
     * otherwise override them.
     */
    private void refreshCorners(boolean isRefreshCorners) {
        if (isRefreshCorners) {
            cornerRadius = 0;
        }
        updateCornerRadii();
        updateBorderRect();
        invalidate();
    }

    /**
     * The value is rounded to the nearest pixel; for example, 4 dp at density 2.625 gives 10.5 +
     * 0.5, which is 11 px.
     */
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public void setBorderColor(@ColorInt int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    /**
     * The inner radii depend on border width, so the corners and the border rectangle are rebuilt.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = dpToPx(context, borderWidth);
        refreshCorners(false);
    }

    public void setCornerBottomLeftRadius(int cornerRadius) {
        this.cornerBottomLeftRadius = dpToPx(context, cornerRadius);
        refreshCorners(true);
    }

    public void setCornerBottomRightRadius(int cornerRadius) {
        this.cornerBottomRightRadius = dpToPx(context, cornerRadius);
        refreshCorners(true);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = dpToPx(context, cornerRadius);
        refreshCorners(false);
    }

    public void setCornerTopLeftRadius(int cornerRadius) {
        this.cornerTopLeftRadius = dpToPx(context, cornerRadius);
        refreshCorners(true);
    }

    public void setCornerTopRightRadius(int cornerRadius) {
        this.cornerTopRightRadius = dpToPx(context, cornerRadius);
        refreshCorners(true);
    }

    public void setInnerBorderColor(@ColorInt int innerBorderColor) {
        this.innerBorderColor = innerBorderColor;
        invalidate();
    }

    /**
     * In rectangle mode, updateInnerBorderWidth immediately sets the converted width back to 0.
     */
    public void setInnerBorderWidth(int innerBorderWidth) {
        this.innerBorderWidth = dpToPx(context, innerBorderWidth);
        updateInnerBorderWidth();
        invalidate();
    }

    public void setMaskColor(@ColorInt int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }
}
