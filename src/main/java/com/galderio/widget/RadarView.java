/*
 * Draws a radar face of three evenly spaced rings and a cross. While scanning, it adds a
 * translucent 60-degree wedge and a leading line, which move on by STEP_DEGREES each FRAME_MS. The
 * sweep Runnable advances the shared angle, invalidates the view, and posts itself again only
 * while scanning is true. startScan and onAttachedToWindow remove any pending sweep before posting
 * one; stopScan and onDetachedFromWindow only remove it.
 */
package com.galderio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galderio.R;

/**
 * A radar face of rings and cross lines; between startScan and stopScan a beam sweeps round it.
 */
public class RadarView extends View {
    private static final int STEP_DEGREES = 6;
    private static final long FRAME_MS = 30;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean scanning;
    /**
     * Kept in 0 to 359 by the modulo in sweep. At 6 degrees a frame a full turn takes 60 frames,
     * about 1.8 seconds at 30 ms per frame.
     */
    private int angle;

    private final Runnable sweep = new Runnable() {
        @Override
        public void run() {
            angle = (angle + STEP_DEGREES) % 360;
            invalidate();
            if (scanning) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = ContextCompat.getColor(context, R.color.themeColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        linePaint.setColor(color);
        beamPaint.setColor(color);
    }

    public void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        // Drops any sweep still queued so that startScan never leaves two posted chains running
        // side by side.
        removeCallbacks(sweep);
        postDelayed(sweep, FRAME_MS);
    }

    public void stopScan() {
        scanning = false;
        // Removing the callback stops the beam at once instead of after one more frame; invalidate
        // then redraws the face without the wedge.
        removeCallbacks(sweep);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the posted sweep while the view is off the window; scanning stays true, so
        // onAttachedToWindow restarts the sweep.
        removeCallbacks(sweep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scanning) {
            removeCallbacks(sweep);
            postDelayed(sweep, FRAME_MS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insetting by the stroke width keeps the outer ring's stroke inside the view. With a 100
        // by 100 view and a density of 2, the stroke is 4 and r is 46; r <= 0 means the view is
        // too small to draw.
        float r = Math.min(cx, cy) - linePaint.getStrokeWidth();
        if (r <= 0) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, r * i / 3, linePaint);
        }
        canvas.drawLine(cx - r, cy, cx + r, cy, linePaint);
        canvas.drawLine(cx, cy - r, cx, cy + r, linePaint);
        if (scanning) {
            oval.set(cx - r, cy - r, cx + r, cy + r);
            beamPaint.setAlpha(0x60);
            // The wedge runs from 60 degrees behind angle up to angle. Canvas arcs run clockwise
            // from the positive x axis, as does the cos/sin line below, because screen y grows
            // downward.
            canvas.drawArc(oval, angle - 60, 60, true, beamPaint);
            double rad = Math.toRadians(angle);
            canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(rad)), cy + (float) (r * Math.sin(rad)), linePaint);
        }
    }
}
