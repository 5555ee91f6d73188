/*
 * Lays out item i at the view's centre plus i item widths minus an offset. An item is as wide as
 * the padded height. At rest the offset is selected times that width; during a drag it is the
 * clamped dragOffset. Every selection change goes through setSelectedPosition, which clamps the
 * index to the item count and redraws. choose adds the listener call, but only when the selection
 * actually moves. The setters keep just one data kind by nulling the other list, and getCount
 * checks bitmaps first.
 */
package com.galderio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal picker whose items are either bitmaps (setData) or colour sets (setData1), each
 * set drawn as a disc cut into one slice a colour. The selected item sits in the middle, drawn
 * larger and ringed. A drag scrolls the row and the item left in the middle becomes selected;
 * with setCanTap(true) a tap selects the item under the finger too. The listener hears only of
 * such user choices and of delData1, not of selections made through the setters.
 */
public class BitmapScrollPicker extends View {

    public interface OnSelectedListener {
        void onSelected(BitmapScrollPicker picker, int position);
    }

    /**
     * Shared by bitmap drawing and colour slices; drawColorSet sets its colour before each slice.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * How far a finger must move before the gesture counts as a drag instead of a tap.
     */
    private final int touchSlop;

    private List<Bitmap> bitmaps;
    private List<List<Integer>> colorSets;
    private float startAngle;
    /**
     * Stays 0 on an empty list, so readers must check the size themselves.
     */
    private int selected;
    private boolean canTap;
    private OnSelectedListener mListener;

    /**
     * X of ACTION_DOWN. Every move measures dx from here, not from the previous event.
     */
    private float downX;
    /**
     * Row scroll during a drag, clamped between 0 and (count - 1) item widths. onDraw uses it only
     * while dragging is true.
     */
    private float dragOffset;
    private boolean dragging;

    public BitmapScrollPicker(Context context) {
        this(context, null);
    }

    public BitmapScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ringPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp ring, converted to pixels with the screen density.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.GRAY);
    }

    /**
     * Shows bitmaps, with the one at selected in the middle.
     */
    public void setData(ArrayList<Bitmap> data, int selected) {
        bitmaps = data;
        // Clearing the colour sets makes getCount and onDraw use the bitmaps.
        colorSets = null;
        setSelectedPosition(selected);
    }

    /**
     * Shows colour sets; each disc's first slice starts at angle degrees (clockwise from 3 o'clock).
     * The list is kept, not copied: addDagta1 and delData1 change it.
     */
    public void setData1(List<List<Integer>> data, int selected, float angle) {
        colorSets = data;
        bitmaps = null;
        startAngle = angle;
        setSelectedPosition(selected);
    }

    public List<List<Integer>> getData1() {
        return colorSets;
    }

    /**
     * Appends a colour set and selects it.
     */
    public void addDagta1(List<Integer> colors) {
        if (colorSets == null) {
            colorSets = new ArrayList<>();
            bitmaps = null;
        }
        colorSets.add(colors);
        // Selects the new last set without telling the listener.
        setSelectedPosition(colorSets.size() - 1);
    }

    /**
     * Removes the selected colour set, selects the one before it and tells the listener.
     */
    public void delData1() {
        if (colorSets == null || colorSets.isEmpty()) {
            return;
        }
        colorSets.remove(selected);
        // Deleting position 2 of 4 selects 1. Deleting position 0 clamps -1 up to 0, which is the
        // old second set.
        setSelectedPosition(selected - 1);
        // After the last set is removed the listener hears nothing, and selected stays 0.
        if (mListener != null && !colorSets.isEmpty()) {
            mListener.onSelected(this, selected);
        }
    }

    /**
     * @return the selected colour set, or null when there is none
     */
    public List<Integer> getSelectedItem1() {
        // selected is 0 on an empty list, so this size check also covers the empty case.
        if (colorSets == null || selected >= colorSets.size()) {
            return null;
        }
        return colorSets.get(selected);
    }

    public void setSelectedPosition(int position) {
        int count = getCount();
        // With count 5, position 7 gives 4 and -1 gives 0. With count 0 the inner min is -1 and
        // max lifts it to 0.
        selected = Math.max(0, Math.min(position, count - 1));
        invalidate();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setCanTap(boolean canTap) {
        this.canTap = canTap;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    private int getCount() {
        if (bitmaps != null) {
            return bitmaps.size();
        }
        return colorSets == null ? 0 : colorSets.size();
    }

    private float itemWidth() {
        // Items are square: their width equals the height left inside the padding.
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Width follows the parent's spec. Height defaults to 56 dp unless the spec fixes it or
        // caps it lower.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = itemWidth();
        int count = getCount();
        if (w <= 0 || count == 0) {
            return;
        }
        float cy = getPaddingTop() + w / 2;
        // At rest, the selected item is shifted exactly to the centre.
        float offset = dragging ? dragOffset : selected * w;
        for (int i = 0; i < count; i++) {
            // For example, width 400, w 50 and selected 2 put item 2 at 200 and item 3 at 250.
            float cx = getWidth() / 2f + i * w - offset;
            // Items more than one width off either edge are skipped.
            if (cx + w < 0 || cx - w > getWidth()) {
                continue;
            }
            // The selected item is drawn bigger (0.42 w against 0.32 w), and its 0.48 w ring sits
            // just outside.
            float r = (i == selected ? 0.42f : 0.32f) * w;
            // rect must be set first, because drawColorSet's drawArc draws into it.
            rect.set(cx - r, cy - r, cx + r, cy + r);
            if (bitmaps != null) {
                Bitmap b = bitmaps.get(i);
                if (b != null) {
                    // A null source rectangle scales the whole bitmap into rect.
                    canvas.drawBitmap(b, null, rect, paint);
                }
            } else {
                drawColorSet(canvas, colorSets.get(i), cx, cy, r);
            }
            if (i == selected) {
                canvas.drawCircle(cx, cy, 0.48f * w, ringPaint);
            }
        }
    }

    private void drawColorSet(Canvas canvas, List<Integer> colors, float cx, float cy, float r) {
        if (colors == null || colors.isEmpty()) {
            return;
        }
        if (colors.size() == 1) {
            paint.setColor(colors.get(0));
            canvas.drawCircle(cx, cy, r, paint);
            return;
        }
        // For example, three colours give 120° slices starting at startAngle, startAngle + 120 and
        // startAngle + 240.
        float sweep = 360f / colors.size();
        for (int c = 0; c < colors.size(); c++) {
            paint.setColor(colors.get(c));
            // useCenter true closes each arc to the centre, so the slices form a full disc.
            canvas.drawArc(rect, startAngle + c * sweep, sweep, true, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float w = itemWidth();
        int count = getCount();
        // Returning false hands the gesture on when there is nothing to pick or no size yet.
        if (!isEnabled() || w <= 0 || count == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                // Returning true on DOWN is needed, or no MOVE or UP events follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        // Once a drag starts, this stops a scrolling parent from taking over the
                        // gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // Dragging right (dx > 0) lowers the offset toward earlier items. The clamp
                    // stops the ends from passing the centre. With selected 2, w 50 and dx 60, the
                    // offset is 100 - 60 = 40.
                    dragOffset = Math.max(0, Math.min(selected * w - dx, (count - 1) * w));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // Continuing the example, 40 / 50 rounds to 1, so item 1 is chosen.
                    choose(Math.round(dragOffset / w));
                } else if (canTap) {
                    // With selected 2 and w 50, a tap 70 px right of centre gives 2 + 1.4, which
                    // rounds to 3.
                    int tapped = Math.round(selected + (event.getX() - getWidth() / 2f) / w);
                    if (tapped >= 0 && tapped < count) {
                        choose(tapped);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps back to the current selection without choosing anything.
                dragging = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void choose(int position) {
        int old = selected;
        setSelectedPosition(position);
        // The listener hears only real changes, so a drag ending where it began stays silent.
        if (selected != old && mListener != null) {
            mListener.onSelected(this, selected);
        }
    }
}
