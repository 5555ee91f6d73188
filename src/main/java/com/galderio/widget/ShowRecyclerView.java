/*
 * A RecyclerView with the usual constructors for code and XML inflation, whose only change is an
 * explicit performClick override that delegates to RecyclerView.
 */
package com.galderio.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ShowRecyclerView extends RecyclerView
{
    public ShowRecyclerView(@NonNull Context context)
    {
        super(context);
    }

    public ShowRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ShowRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    /**
     * Reached on ACTION_UP when RecyclerViewOnTouchListener is set on this view, and it runs
     * RecyclerView's own click handling.
     */
    @Override
    public boolean performClick()
    {
        return super.performClick();
    }
}
