/*
 * Draws a CompoundButton as a pill-shaped track with a white round thumb. Its checked and enabled
 * state is read from the base class at each draw. Toggling is left to CompoundButton's click
 * handling, and the constructor makes the view clickable and focusable so it gets those clicks.
 * The default size is 48 by 26 dp, which the parent's measure spec can override.
 */
package com.galderio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.galderio.R;

/**
 * A two-state toggle drawn as a rounded track with a round thumb: the thumb sits right on a
 * theme-coloured track when checked and left on a grey track when not. A click toggles it.
 */
public class SwitchButton extends CompoundButton {
    private static final int OFF_TRACK_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int onTrackColor;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onTrackColor = ContextCompat.getColor(context, R.color.themeColor);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the default for UNSPECIFIED, the spec's size for EXACTLY, and the
        // smaller of the two for AT_MOST.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // A disabled switch is drawn at half opacity. Because setColor also replaces the paint's
        // alpha, the alpha is applied again after each setColor below.
        int alpha = isEnabled() ? 0xFF : 0x80;

        track.set(left, top, left + w, top + h);
        paint.setColor(isChecked() ? onTrackColor : OFF_TRACK_COLOR);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);

        // The thumb radius is 40% of the track height, which leaves a 10% margin. For example, h =
        // 26 gives a radius of 10.4 and a centre 13 in from the track's left or right end.
        float radius = h / 2 - h / 10;
        float cx = isChecked() ? left + w - h / 2 : left + h / 2;
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, top + h / 2, radius, paint);
    }
}
