/*
 * Draws a pulsing pattern of ringed dots onto a transparent TextureView, repainting on each tick
 * of a color animator instead of through onDraw. The layout comes from
 * treeConstant.getBasePointMap(1) in a 660 by 1233 coordinate space. The first frame after the
 * surface appears scales it into realDots so it fits the current view, centered. The surface
 * callbacks drive the lifecycle: availability starts the infinite animator, a size change clears
 * realDots so the next frame rebuilds them, and destruction cancels the animator so a later
 * surface gets a fresh one.
 */
package com.test.dummy;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.animation.AccelerateInterpolator;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.blankj.utilcode.util.SizeUtils;
import com.galderio.App;
import com.galderio.R;
import com.galderio.wifi.data.Dot;
import com.galderio.wifi.data.iDuty;
import com.galderio.wifi.utils.treeConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as its own SurfaceTextureListener in init, so the callbacks below are where
 * drawing starts and stops.
 */
public class SuperTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = SuperTextureView.class.getSimpleName();
    private Paint borderPaint;
    private Paint mCirclePaint1;
    private Rect bounds;
    private Paint titlePaint;
    /**
     * Layout dots in reference coordinates, loaded once in init; setColor edits their color fields
     * in place.
     */
    private List<Dot> Dots;
    /**
     * Dots scaled to the current view size; empty means not yet built for this size, and dots with
     * a zero radius1 are not copied in.
     */
    private List<Dot> realDots;
    private ArgbEvaluator argbEvaluator;
    private String title;

    public SuperTextureView(Context context) {
        super(context);
        init(context);
    }

    public SuperTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context){
        Log.e(TAG,"init");
        // Non-opaque, so the pixels each frame clears show whatever is behind the view.
        setOpaque(false);
        setSurfaceTextureListener(this);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getResources().getColor(R.color.darkturquoise));
        borderPaint.setStyle(Paint.Style.STROKE);

        mCirclePaint1 = new Paint();
        mCirclePaint1.setAntiAlias(true);
        mCirclePaint1.setColor(getResources().getColor(R.color.group_bg0));
        mCirclePaint1.setStyle(Paint.Style.FILL);

        titlePaint = new Paint();
        titlePaint.setTextSize(SizeUtils.sp2px(18));
        App app = (App)context.getApplicationContext();
        titlePaint.setColor(getResources().getColor(R.color.white));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(app.getTypeface());
        bounds = new Rect();

        Dots = new ArrayList<Dot>();
        realDots = new ArrayList<Dot>();
        Dots.clear();
        realDots.clear();
        // A null layout leaves Dots empty, so every frame only clears the surface.
        List<Dot> list = treeConstant.getBasePointMap(1);
        if(list != null) {
            Dots.addAll(list);
        }
        argbEvaluator = new ArgbEvaluator();
    }

    /**
     * Last color drawn; the update listener skips ticks whose color equals it, so unchanged frames
     * cost no canvas lock.
     */
    private int animatedValue;
    private ValueAnimator valueAnimator;
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The guard stops a repeated availability callback from stacking a second animator;
        // destruction nulls the field so the next surface starts again.
        if(valueAnimator == null){
            Log.e(TAG,"onSurfaceTextureAvailable valueAnimator == null");
            // Three int keyframes that start and end on Color.RED; ofInt alone would interpolate
            // them as plain integers, so the ArgbEvaluator set next makes the steps blend per
            // color channel.
            valueAnimator = ValueAnimator.ofInt(Color.RED,0xff0000,Color.RED);
            valueAnimator.setEvaluator(argbEvaluator);//把属性值设置为颜色值
            // One 2000 ms cycle, restarted forever by the repeat settings below; the accelerate
            // interpolator makes the change speed up toward the end of each cycle.
            valueAnimator.setDuration(2000);
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.addUpdateListener((ValueAnimator animation) -> {
                int change = (int)animation.getAnimatedValue();
                if(animatedValue != change) {
                    animatedValue = (int)animation.getAnimatedValue();
                    // Draws straight onto the surface from the animator callback, so nothing here
                    // depends on invalidate or onDraw.
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        // Clears to transparent pixels rather than painting a background, since
                        // the view is not opaque.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        // realDots is filled only while it is empty. It is emptied when the size
                        // changes, so the mapping uses the current view size.
                        if(realDots.size() == 0) {
                            // Fit-inside scale: the smaller ratio keeps the whole 660 by 1233
                            // layout visible; a 1080 by 1920 view gives min(1.636, 1.557) = 1.557.
                            float bgScale = Math.min(getWidth() / 660f, getHeight() / 1233f);
                            // Centering offsets; with the numbers above the X offset is (1080 -
                            // 1027.6) / 2 ≈ 26.2 and the Y offset is 0.
                            float bgTransformX = (getWidth() - 660 * bgScale) / 2;
                            float bgTransformY = (getHeight() - 1233 * bgScale) / 2;
                            for (Dot dot : Dots) {
                                // A zero inner radius marks a dot that is not drawn, so it is left
                                // out of realDots.
                                if(0 != dot.radius1) {
                                    // Position, both radii and stroke width scale by the same
                                    // factor; only the position also gets the offset.
                                    realDots.add(new Dot(dot.centerX * bgScale + bgTransformX
                                            , dot.centerY * bgScale + bgTransformY
                                            , dot.radius1 * bgScale
                                            , dot.radius2 * bgScale
                                            , dot.width * bgScale,dot.color));
                                }
                            }
                        }

                        if(realDots.size() > 0){
                            for (Dot dot : realDots) {
                                if(0 == dot.radius1){
                                    continue;
                                }

                                // The shared paints are reset for each dot, so the ring width
                                // follows each dot's own width.
                                borderPaint.setStrokeWidth(dot.width);
                                // Every dot is filled with the current animated color; the dot's
                                // own color field does not set the fill.
                                mCirclePaint1.setColor(animatedValue);
                                // The ring at radius2 is drawn first and the filled circle at
                                // radius1 on top of it.
                                canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                                canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint1);
                            }
                        }
                    }
                    unlockCanvasAndPost(canvas);
                }
            });
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e(TAG,"onSurfaceTextureSizeChanged");
        // Makes the next animation frame rebuild realDots from Dots using the new width and
        // height.
        realDots.clear();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.e(TAG,"onSurfaceTextureDestroyed");
        if(valueAnimator != null){
            Log.e(TAG,"onSurfaceTextureDestroyed cancel");
            // Stops update callbacks before the surface goes away; nulling the field lets
            // onSurfaceTextureAvailable build a new animator for the next surface.
            valueAnimator.cancel();
            valueAnimator = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public void setTitle(String title){
        this.title = title;
        invalidate();
    }

    /**
     * Copies colors by index onto the layout dots; entries past Dots.size() are ignored, and a
     * null or empty array changes nothing. Example: 5 colors for 3 dots set dots 0 to 2 and stop.
     * Changes reach the drawn dots only when realDots is rebuilt.
     */
    public void setColor(iDuty[] color){
        if(color != null && color.length > 0){
            for(int i=0;i<color.length;i++){
                if(i< Dots.size()) {
                    Dots.get(i).color = color[i].color;
                }else{
                    break;
                }
            }
            Log.e(TAG,"setColor invalidate");
            invalidate();
        }
    }
}
