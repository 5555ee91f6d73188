/*
 * Draws a rounded bar of hues with a white ring as its thumb, and turns a touch along the bar into
 * a hue and an opaque colour. onSizeChanged sets the bar rectangle and its gradient. onDraw and
 * onTouchEvent both read that rectangle, and do nothing until it has a size. Each touch maps the
 * finger to a fraction from 0 to 1 along the bar and stores it as a hue from 0 to 360, which both
 * places the thumb and gives the colour reported to the listener. A touch's start and end are
 * reported around its colour changes.
 */
package com.galderio.wifi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue slider: a bar of fully saturated colours from red through the rainbow back to red, with a
 * thumb. Touching or dragging along the bar picks the colour under the finger. The bar runs along
 * the view's longer side.
 */
public class ColorPickerBar extends View {
    /**
     * Seven stops and no positions, so the stops fall at every sixth of the bar: red at 0, yellow
     * at 1/6 (60°), green at 2/6 (120°) and so on. This matches the HSV hue that pick derives from
     * the same fraction.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private OnColorPickerChangeListener mListener;
    /**
     * Degrees from 0 to 360 inclusive; it starts at 0, so the thumb first sits at the start of the
     * bar.
     */
    private float hue;

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerBar picker, int color);

        void onStartTrackingTouch(ColorPickerBar picker);

        void onStopTrackingTouch(ColorPickerBar picker);
    }

    public ColorPickerBar(Context context) {
        this(context, null);
    }

    public ColorPickerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        mListener = listener;
    }

    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 200dp by 32dp, and resolveSize lets an exact or smaller size from the parent
        // win over it.
        setMeasuredDimension(resolveSize((int) (200 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An inset of a quarter of the shorter side leaves room for the thumb. For a 200dp by 32dp
        // view the inset is 8dp and the bar is 184dp by 16dp, so the 12.8dp thumb radius fits
        // within the view's height.
        float inset = Math.min(w, h) / 4f;
        bar.set(inset, inset, w - inset, h - inset);
        if (h > w) {
            barPaint.setShader(new LinearGradient(0, bar.top, 0, bar.bottom, HUES, null, Shader.TileMode.CLAMP));
        } else {
            barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, HUES, null, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size change the rectangle is empty and there is nothing to draw.
        if (bar.isEmpty()) {
            return;
        }
        float r = Math.min(bar.width(), bar.height()) / 2;
        canvas.drawRoundRect(bar, r, r, barPaint);
        // For example, hue 180 gives t = 0.5 and places the thumb at the middle of the bar.
        float t = hue / 360f;
        float x = isVertical() ? bar.centerX() : bar.left + t * bar.width();
        float y = isVertical() ? bar.top + t * bar.height() : bar.centerY();
        canvas.drawCircle(x, y, r * 1.6f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event to other views while the bar is disabled or has no
        // size.
        if (!isEnabled() || bar.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once it has started on
                    // the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                pick(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void pick(MotionEvent event) {
        // For example, with a horizontal bar at left 20 and 400 wide, a touch at x = 120 gives t =
        // 0.25 and a hue of 90. A touch past either end is held at 0 or 1.
        float t = isVertical() ? (event.getY() - bar.top) / bar.height() : (event.getX() - bar.left) / bar.width();
        t = Math.max(0f, Math.min(1f, t));
        // 360 is red again; keep it as the last hue so the thumb can reach the end of the bar.
        hue = t * 360f;
        invalidate();
        if (mListener != null) {
            // The modulo reports hue 360 as 0, the same red.
            mListener.onColorChanged(this, Color.HSVToColor(new float[]{hue % 360f, 1f, 1f}));
        }
    }
}
