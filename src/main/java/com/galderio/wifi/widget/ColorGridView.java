/*
 * A GridView that measures itself tall enough to show every row instead of scrolling within a
 * limited height.
 */
package com.galderio.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ColorGridView extends GridView {
    public ColorGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置自身的高度
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,
                MeasureSpec.AT_MOST);
        // AT_MOST with Integer.MAX_VALUE>>2, the largest size that fits in a MeasureSpec, lets the
        // grid take as much height as its items need.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
