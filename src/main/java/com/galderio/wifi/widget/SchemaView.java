/*
 * Draws the lights of a SchemaManager as circles scaled to fit this SurfaceView, and lets touches
 * paint or erase light colors in it. surfaceCreated starts a background loop that redraws through
 * refreshSchema when needRefresh is set or when the manager's interval has passed. surfaceChanged
 * and setSchemaManager call calSchemaSize to recompute the scale, padding and circle radius that
 * map between map units and screen pixels. Each touch event starts a short worker thread that
 * turns the touch into map coordinates and calls the manager's setLightColor or deleteLightColor;
 * a true result sets needRefresh so the loop redraws. Drawing holds the manager's read lock while
 * it reads light colors.
 */
package com.galderio.wifi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galderio.R;
import com.galderio.wifi.data.Coordinate;
import com.galderio.wifi.onTouchListener;
import com.galderio.wifi.utils.SchemaManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Set;

/**
 * The UI thread writes the sizes, scale, padding and paint type, and the draw thread and the touch
 * worker threads read them; only isDrawing and needRefresh are volatile.
 */
public class SchemaView extends SurfaceView implements SurfaceHolder.Callback {
    private String TAG = SchemaView.class.getSimpleName();

    protected SchemaManager mSchemaManager;

    protected SurfaceHolder sfHolder;
    protected Thread drawThread;
    protected int mLightColor = Color.RED;
    /**
     * Passed unchanged to SchemaManager.setLightColor with each painted color; this view never
     * interprets it.
     */
    protected int mLightColorStyle = 0;
    protected int mLightBorderColor;
    /**
     * Read from styled attribute index 0, with opaque 0xff444444 as the default; used both as the
     * View background and as the canvas clear color in each frame.
     */
    protected int mDrawBackground;
    protected boolean mCanEdit;

    /**
     * PAINT_ERASE removes colors, PAINT_THIN paints with a fixed brush of 1.5 circle radii, and
     * PAINT_WIDE paints with the touch size plus two circle radii.
     */
    @PaintType
    protected int mPaintType = PAINT_WIDE;
    public static final int PAINT_ERASE = 0;
    public static final int PAINT_THIN = 1;
    public static final int PAINT_WIDE = 2;
    @Retention(RetentionPolicy.SOURCE)
    @interface PaintType {}

    /**
     * isDrawing keeps the draw loop alive, and needRefresh asks for one redraw; both are volatile
     * because the UI thread and the worker threads write them while the draw thread reads them.
     */
    protected volatile boolean isDrawing = false;
    protected volatile boolean needRefresh = false;

    private onTouchListener monTouchListener;
    private int sfWidth = 0;
    private int sfHeight = 0;
    //画笔
    private Paint borderPaint;
    private Paint fillPaint;

    /**
     * Screen position = map coordinate * mapScaleRatio + padding; toMapCoord applies the inverse.
     * circleRadius is in screen pixels, not map units.
     */
    private float mapLeftPadding = 0.0f;
    private float mapTopPadding = 0.0f;
    private float mapScaleRatio = 1.0f;
    private float circleRadius = 1.0f;

    public SchemaView(Context context) {
        this(context, null);
    }

    public SchemaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchemaView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SchemaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The attributes are read by position, so index 1 and index 0 must match the order of the
        // SchemaView styleable.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SchemaView, defStyleAttr, defStyleRes);
        // 索引1：是否可编辑；索引0：背景色
        mCanEdit = ta.getBoolean(1, true);
        mDrawBackground = ta.getColor(0, 0xff444444);
        ta.recycle();

        initView();
    }

    private void initView(){
        sfHolder = this.getHolder();
        sfHolder.addCallback(this);
        setFocusable(true);
        setKeepScreenOn(true);
        // The opaque view background covers the surface until surfaceCreated has painted it.
        setBackgroundColor(mDrawBackground);

        //设置画笔
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        mLightBorderColor = Color.rgb(220, 220, 220);
        borderPaint.setColor(mLightBorderColor);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        if(canvas != null) {
            canvas.drawColor(mDrawBackground);
            holder.unlockCanvasAndPost(canvas);
            // The background becomes transparent only after the surface holds a filled frame, so
            // no unpainted surface shows; surfaceDestroyed puts it back.
            setBackgroundColor(Color.TRANSPARENT);
        }
        // Both flags are set before the thread starts, so its first pass draws at once.
        isDrawing = true;
        needRefresh = true;
        //新建线程刷新图腾
        drawThread = new Thread() {
            @Override
            public void run() {
                // The timed refresh first fires one interval after the surface is created; redraws
                // caused by needRefresh do not reset this clock.
                long lastTime = System.currentTimeMillis();
                while (isDrawing) {
                    try {
                        if(needRefresh){
                            // The flag is cleared before drawing, so a request that arrives while
                            // refreshSchema runs sets it again and gets a pass of its own on the
                            // next iteration.
                            needRefresh = false;
                            refreshSchema();
                        }else if(mSchemaManager != null && mSchemaManager.getInterval() > 0){
                            long nowTime = System.currentTimeMillis();
                            if((nowTime - lastTime) >= mSchemaManager.getInterval()){
                                refreshSchema();
                                lastTime = nowTime;
                            }
                        }
                        // Any exception, including an interrupt during the sleep, is printed and
                        // the loop goes on as long as isDrawing stays true.
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        sfWidth = width;
        sfHeight = height;
        Log.e(TAG, "surfaceChanged sfWidth = " + sfWidth + ", sfHeight = " + sfHeight);
        // The new surface size changes the fit, so the scale and padding are recomputed before the
        // next frame is requested.
        calSchemaSize();
        needRefresh = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The draw loop ends at its next check. This method waits for it to finish.
        isDrawing = false;
        // Waiting keeps the draw thread from locking the canvas after this callback returns; if
        // the wait is interrupted, the interrupt flag is restored and the view stops waiting.
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        setBackgroundColor(mDrawBackground);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When editing is off, the listener and the manager are never touched and the event goes
        // only to the superclass.
        if(mCanEdit) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (null != monTouchListener) {
                        // The listener is called synchronously before the worker thread for this
                        // touch is started.
                        monTouchListener.onTouchDown(mSchemaManager);
                    }
                    if (mPaintType == PAINT_ERASE) {
                        // getTouchMajor gives the contact size in pixels, which widens the brush
                        // for larger touches.
                        eraseSchemaLight(event.getX(), event.getY(), event.getTouchMajor());
                    } else {
                        setSchemaLight(event.getX(), event.getY(), event.getTouchMajor(), mLightColor);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (null != monTouchListener) {
                        monTouchListener.onTouchMove(mSchemaManager);
                    }
                    if (mPaintType == PAINT_ERASE) {
                        eraseSchemaLight(event.getX(), event.getY(), event.getTouchMajor());
                    } else {
                        setSchemaLight(event.getX(), event.getY(), event.getTouchMajor(), mLightColor);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (null != monTouchListener) {
                        monTouchListener.onTouchUp(mSchemaManager);
                    }
                    break;
            }
        }
        // Returning true while editable keeps the MOVE and UP events of the gesture coming to this
        // view.
        return super.onTouchEvent(event) || mCanEdit;
    }

    public void setSchemaManager(SchemaManager manager){
        mSchemaManager = manager;
        // May run before the surface has a size, in which case it uses sfWidth and sfHeight as
        // they are; surfaceChanged recomputes later.
        calSchemaSize();
        needRefresh = true;
    }

    /**
     * 设置颜色是否可编辑
     *
     * @param edit 是否可编辑
     */
    public void editable(boolean edit) {
        mCanEdit = edit;
    }

    /**
     * 设置点击监听
     *
     * @param listener 监听接口
     */
    public void setOnTouchListener(onTouchListener listener) {
        monTouchListener = listener;
    }

    /**
     * 设置灯色
     *
     * @param color 灯色
     */
    public void setLightColor(int color) {
        mLightColor = color;
    }

    /**
     * 设置灯色类型
     *
     * @param style 灯色类型
     */
    public void setLightColorStyle(int style) {
        mLightColorStyle = style;
    }

    /**
     * 设置画笔类型
     *
     * @param type 画笔类型
     */
    public void setPaintType(@PaintType int type) {
        mPaintType = type;
    }

    private void eraseSchemaLight(float x, float y, float touchSize) {
        if(mSchemaManager == null){
            return;
        }
        // The manager call runs on a new thread for each DOWN or MOVE event, off the UI thread.
        // The radius in map units is (touch + 2 * circleRadius) / ratio: a touch of 20 px, a
        // circleRadius of 10 and a ratio of 0.5 give (20 + 20) / 0.5 = 80.
        new Thread() {
            @Override
            public void run() {
                Point point = toMapCoord(x, y);
                int r =  Math.round(( touchSize + circleRadius * 2)/ mapScaleRatio);
                // Only a true result, meaning the manager reports a change, triggers a redraw.
                if (mSchemaManager.deleteLightColor(point.x, point.y, r)) {
                    needRefresh = true;
                }
            }
        }.start();
    }

    private void setSchemaLight(float x, float y, float touchSize, int color) {
        if(mSchemaManager == null){
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Point point = toMapCoord(x, y);
                // A thin brush ignores the touch size. With circleRadius 10 and ratio 2, thin
                // gives round(15 / 2) = 8 map units, and wide with a 20 px touch gives round(40 /
                // 2) = 20.
                float xd = (mPaintType == PAINT_THIN) ? circleRadius * 3.0f / 2.0f : touchSize + circleRadius * 2;
                int r =  Math.round((xd) / mapScaleRatio);
                if (mSchemaManager.setLightColor(point.x, point.y, r, color, mLightColorStyle)) {
                    needRefresh = true;
                }
            }
        }.start();
    }

    /**
     * 计算图腾尺寸
     */
    private void calSchemaSize(){
        if(mSchemaManager == null)
            return;
        int mapWidth = mSchemaManager.getMapWidth();
        int mapHeight = mSchemaManager.getMapHeight();
        Log.e(TAG, "calSchemaSize mapWidth = " + mapWidth + ", mapHeight = " + mapHeight);
        float drawWidth = sfWidth;
        float drawHeight = sfHeight;
        Log.e(TAG, "calSchemaSize drawWidth = " + drawWidth + ", drawHeight = " + drawHeight);
        float finalWidth;
        float finalHeight;
        if(( (float)mapWidth / drawWidth) >= (float)mapHeight / drawHeight){
            finalWidth = drawWidth;
            finalHeight = mapHeight * finalWidth /mapWidth;
        }else{
            finalHeight = drawHeight;
            finalWidth = finalHeight * mapWidth / mapHeight;
        }
        mapScaleRatio = finalWidth / mapWidth;
        Log.e(TAG, "calSchemaSize mapScaleRatio = " + mapScaleRatio);
        mapLeftPadding = (drawWidth - finalWidth) / 2;
        mapTopPadding = (drawHeight - finalHeight) / 2;
        Log.e(TAG, "calSchemaSize mapLeftPadding = " + mapLeftPadding + ", mapTopPadding = " + mapTopPadding);
        // The circle size follows the shorter fitted side, so lights stay in proportion to the map
        // at any surface size.
        circleRadius = Math.min(finalWidth, finalHeight) / 30;
        Log.e(TAG, "calSchemaSize circleRadius = " + circleRadius);
    }

    /**
     * Runs on the draw thread. It clears the frame, then draws back lights with a dashed outline
     * and then front lights with a solid one, so front lights end up on top where they overlap.
     */
    private void refreshSchema() {
        if(mSchemaManager == null){
            Log.d(TAG, "refreshSchema\uff1amSchemaManager==null");
            return;
        }
        Canvas canvas = null;
        try {
            canvas = sfHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(mDrawBackground);
                //获取灯信息
                Set<Short> lights = mSchemaManager.getLights();
                // An empty or null light set still posts a frame with only the background color.
                if(lights != null && lights.size() > 0){
                    //读锁锁定
                    try {
                        // The read lock covers both passes, so each frame sees one consistent set
                        // of light colors; the finally block releases it even if drawing throws.
                        mSchemaManager.setReadLock();
                        //灯色信息
                        Map<Short, Integer> lightColors = mSchemaManager.getLightColors();
                        //绘制背面的灯
                        float dashArray[] = new float[2];
                        dashArray[0] = 1;
                        dashArray[1] = 4;
                        // The dash is 1 px drawn and 4 px skipped, which gives back lights a
                        // dotted outline.
                        borderPaint.setPathEffect(new DashPathEffect(dashArray, 0));
                        for (short index : lights) {
                            Coordinate coordinate = mSchemaManager.getLightCoord(index);
                            if(coordinate.isBack) {
                                float x = coordinate.x * mapScaleRatio + mapLeftPadding;
                                float y = coordinate.y * mapScaleRatio + mapTopPadding;
                                canvas.drawCircle(x, y, circleRadius, borderPaint);
                                if(lightColors != null && lightColors.containsKey(index)){
                                    Integer value = lightColors.get(index);
                                    if(value != null){
                                        fillPaint.setColor(value);
                                    }
                                    // The fill is one pixel smaller than the outline so the
                                    // outline stays visible; lights with no color entry get only
                                    // the outline.
                                    canvas.drawCircle(x, y, circleRadius - 1, fillPaint);
                                }
                            }else{
                                continue;
                            }
                        }
                        // The dash is cleared so front outlines are solid; the next frame sets it
                        // again before the back pass.
                        borderPaint.setPathEffect(null);
                        //绘制正面的灯
                        for (short index : lights) {
                            Coordinate coordinate = mSchemaManager.getLightCoord(index);
                            if(coordinate.isBack) {
                                continue;
                            }else {
                                float x = coordinate.x * mapScaleRatio + mapLeftPadding;
                                float y = coordinate.y * mapScaleRatio + mapTopPadding;
                                canvas.drawCircle(x, y, circleRadius, borderPaint);
                                if(lightColors != null && lightColors.containsKey(index)){
                                    Integer value = lightColors.get(index);
                                    if(value != null){
                                        fillPaint.setColor(value);
                                    }
                                    canvas.drawCircle(x, y, circleRadius - 1, fillPaint);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        mSchemaManager.setReadUnLock();
                    }
                }
            } else {
                Log.d(TAG, "refreshSchema\uff1acanvas==null");
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The canvas is posted in finally whenever it was locked, so an exception while
            // drawing never leaves the surface locked.
            if (canvas != null) {
                sfHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Inverse of the drawing transform, truncated toward zero. With ratio 10, left padding 0 and
     * top padding 150, a touch at (505, 400) maps to (50, 25); touches in the top padding give
     * negative y values.
     */
    private Point toMapCoord(float x, float y) {
        return new Point((int)((x - mapLeftPadding)/mapScaleRatio), (int)((y - mapTopPadding)/mapScaleRatio));
    }
}
