/*
 * Touch listener for a view whose rows use SwipeMenuLayout. When a finger lifts, it smoothly
 * closes any swipe menu left open and performs a click on the view; other actions are only logged.
 */
package com.galderio.widget;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

public class RecyclerViewOnTouchListener implements View.OnTouchListener
{
    private static final String TAG = RecyclerViewOnTouchListener.class.getSimpleName();

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouch==手指按下");
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onTouch==手指离开");
                SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                if (viewCache != null)
                {
                    Log.e(TAG, "rv_trees setOnTouchListener smoothClose");
                    viewCache.smoothClose();
                }
                v.performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "onTouch==事件取消");
                break;
        }
        // Returning false leaves the event unconsumed, so the view still runs its own touch
        // handling, such as scrolling.
        return false;
    }
}
