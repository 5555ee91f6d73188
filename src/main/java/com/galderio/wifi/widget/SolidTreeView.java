/*
 * Draws a list of Dot circles placed in a 660 by 1233 coordinate space, scaled to fit the view and
 * centered in it, with an optional centered title near the bottom. setViewMap loads the dots, and
 * setColor, setColor1 and clearTree change dot colors by list index and then redraw. onSizeChanged
 * records the view size that onDraw uses to compute the scale. Each dot draws as an outline at
 * radius2 and two fills at radius1, a fixed base color under the dot's own color.
 */
package com.galderio.wifi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.galderio.App;
import com.galderio.R;
import com.galderio.wifi.data.Dot;
import com.galderio.wifi.data.iDuty;

import java.util.ArrayList;
import java.util.List;

public class SolidTreeView extends View {

    private final static String TAG = SolidTreeView.class.getSimpleName();
    /**
     * setViewMap copies the references, not the Dot objects, so the color setters change the same
     * Dot instances the caller passed in.
     */
    private List<Dot> Dots;
    private String title;
    //画笔
    private Paint borderPaint;
    /**
     * mCirclePaint1 keeps its base color and is drawn under mCirclePaint2, which takes each dot's
     * color, so a translucent dot color shows the base color through it.
     */
    private Paint mCirclePaint1, mCirclePaint2;
    private Paint titlePaint;

    //字体边界
    private Rect bounds;

    private int mTotalWidth;
    private int mTotalHeight;

    public SolidTreeView(Context context) {
        super(context);
        init(context);
    }

    public SolidTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SolidTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx) {
        //初始化画笔
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);//设置抗锯齿
        borderPaint.setColor(getResources().getColor(R.color.darkturquoise));
        borderPaint.setStrokeWidth(SizeUtils.dp2px(1));//设置画笔粗细
        borderPaint.setStyle(Paint.Style.STROKE);

        mCirclePaint1 = new Paint();
        mCirclePaint1.setAntiAlias(true);
        mCirclePaint1.setColor(getResources().getColor(R.color.group_bg0));
        mCirclePaint1.setStyle(Paint.Style.FILL);


        mCirclePaint2 = new Paint();
        mCirclePaint2.setAntiAlias(true);
        mCirclePaint2.setColor(getResources().getColor(R.color.group_bg0));
        mCirclePaint2.setStyle(Paint.Style.FILL);


        titlePaint = new Paint();
        titlePaint.setTextSize(SizeUtils.sp2px(18));

        App myApp = (App) ctx.getApplicationContext();
        titlePaint.setColor(getResources().getColor(R.color.white));
        titlePaint.setTextAlign(Paint.Align.CENTER);//设置文本居中
        titlePaint.setTypeface(myApp.getTypeface());

        bounds = new Rect();

        Dots = new ArrayList<Dot>();
        Dots.clear();

    }

    /**
     * Does not call invalidate; the new dots appear on the next redraw, such as one caused by a
     * color setter, setTitle or a layout pass.
     */
    public void setViewMap(ArrayList<Dot> map) {
        Dots.clear();
        Dots.addAll(map);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mTotalWidth = w;
        this.mTotalHeight = h;
        Log.e(TAG, "mTotalWidth = " + mTotalWidth + ", mTotalHeight = " + mTotalHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //计算缩放
        float wscale = mTotalWidth / 660.0f;
        float hscale = mTotalHeight / 1233.0f;
        float scale = (wscale > hscale) ? hscale : wscale;
        float swidth = 660.0f * scale;
        float sHeight = 1233.0f * scale;
        float leftpadding = (mTotalWidth - swidth) / 2.0f;
        float toppadding = (mTotalHeight - sHeight) / 2.0f;
        //绘制点信息
        if (Dots.size() > 0) {
            for (Dot dot : Dots) {
                if( 0.f == dot.radius1) continue;
                // If it is no lamp, it is not drawn
                borderPaint.setStrokeWidth(dot.width);
                mCirclePaint2.setColor(dot.color);

                // The border is drawn first, so the fills at radius1 cover whatever part of the
                // border lies inside them.
                canvas.drawCircle((float) (dot.centerX * scale + leftpadding), (float) (dot.centerY * scale + toppadding), (float) (dot.radius2 * scale), borderPaint);
                canvas.drawCircle((float) (dot.centerX * scale + leftpadding), (float) (dot.centerY * scale + toppadding), (float) (dot.radius1 * scale), mCirclePaint1);
                canvas.drawCircle((float) (dot.centerX * scale + leftpadding), (float) (dot.centerY * scale + toppadding), (float) (dot.radius1 * scale), mCirclePaint2);

            }
        }

        if (title != null) {
            titlePaint.getTextBounds(title, 0, title.length(), bounds);
            // Places the baseline two text heights above the bottom of the scaled area. For
            // example, sHeight 616.5 with a text height of 20 gives 576.5, plus the top padding.
            float y = sHeight - (bounds.height() * 2);
            // With CENTER alignment, x is the horizontal middle of the scaled area.
            canvas.drawText(title, 660 * scale / 2 + leftpadding, y + toppadding, titlePaint);
        }
    }

    /**
     * Gives every dot the same constant that setColor1 uses for colors that are too dark.
     */
    public void clearTree() {
        for (int i = 0; i < Dots.size(); i++) {
            Dots.get(i).color = 0x20293B;
        }
        invalidate();
    }


    /**
     * Duty i colors dot i. Extra duties are ignored, extra dots keep their current colors, and
     * each color value is used as given.
     */
    public void setColor(iDuty[] duties) {
        if (duties == null || duties.length <= 0) {
            return;
        }
        for (int i = 0; i < duties.length; i++) {
            if (i >= Dots.size()) {
                break;
            }
            Dots.get(i).color = duties[i].color;

        }
        Log.e(TAG, "setColor invalidate");
        invalidate();

    }

    public void setColor1(iDuty[] duties) {
        if (duties == null || duties.length <= 0) {
            return;
        }
        for (int i = 0; i < duties.length; i++) {
            if (i >= Dots.size()) {
                break;
            }
            // Masking keeps the low eight bits, so a value of -1 becomes 255 before the brightness
            // check.
            int r = duties[i].DutyR & 0xff, g = duties[i].DutyG & 0xff, b = duties[i].DutyB & 0xff;
            // 过暗的颜色统一显示为默认底色
            if (r < 32 && g < 42 && b < 59) {
                Dots.get(i).color = 0x20293B;
            } else {
                Dots.get(i).color = Color.rgb(r, g, b);
            }

        }
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

}
