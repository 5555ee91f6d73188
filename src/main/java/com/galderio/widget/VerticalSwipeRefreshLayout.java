/*
 * Decides pull-to-refresh interception by drag direction. ACTION_DOWN records the start point.
 * Once a move goes past the touch slop sideways and further sideways than vertically, the layout
 * stops intercepting for the rest of that gesture, so children get the drag. All other events go
 * through SwipeRefreshLayout's own interception.
 */
package com.galderio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that leaves mostly horizontal drags to its children, so that a pull to
 * refresh starts only from a vertical drag.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX, startY;
    private boolean horizontal;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontal) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // With a slop of 8, a move of dx 20 and dy 5 is marked horizontal. A move of dx 20
                // and dy 30 is passed to the base class, which may start a refresh.
                if (dx > touchSlop && dx > dy) {
                    horizontal = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting here as well as on ACTION_DOWN keeps a finished sideways gesture from
                // blocking the next one.
                horizontal = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
