/*
 * Draws an animated pattern of dots on a transparent TextureView and gives its subclasses a shared
 * lifecycle. Construction builds the two paints and loads a base dot layout and a row map from
 * treeConstant, then calls init_base. When the surface becomes available, the base dots are scaled
 * once into realDots and onSurfaceTextureAvailable_base is called, where subclasses build and
 * start valueAnimator. When the surface is destroyed, the animator is cancelled and cleared, so
 * the next surface builds a new one. Listeners must be set before the surface appears, because
 * subclasses read colors, speed and, for some, other when they build the animator.
 */
package com.test.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.galderio.R;
import com.test.OnBrightnessChangeListener;
import com.test.OnColorChangeListener;
import com.test.OnOtherChangeListener;
import com.test.OnSpeedChangeListener;
import com.test.data.Dot;
import com.test.utils.treeConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class AbstractView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Each subclass reassigns this in init_base, so log lines written after that point carry the
     * subclass name.
     */
    protected String TAG = AbstractView.class.getSimpleName();

    protected Paint mCirclePaint;
    protected Paint borderPaint;

    /**
     * Scaled copies of Dots in view pixels, filled on the first available surface; subclasses draw
     * these, and CarnivalView recolors them in place.
     */
    protected List<Dot> realDots;
    /**
     * Base layout in a 660x1233 coordinate space, loaded at construction and only read when
     * realDots is built.
     */
    protected List<Dot> Dots;

    /**
     * Null means no animation has been built; subclasses create one only while this is null.
     */
    protected ValueAnimator valueAnimator;
    /**
     * Rows of indices into realDots that subclasses walk row by row; every index must be valid for
     * realDots.
     */
    protected int[][] dots_map;

    protected OnColorChangeListener mOnColorChangeListener;
    protected OnBrightnessChangeListener mOnBrightnessChangeListener;
    protected OnSpeedChangeListener mOnSpeedChangeListener;
    protected OnOtherChangeListener mOnOtherChangeListener;

    public AbstractView(Context context) {
        super(context);
        init();
    }

    public AbstractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so init_base runs inside the superclass constructor; a subclass
     * field with an initializer is assigned after init_base returns and would overwrite anything
     * init_base stored there.
     */
    private void init() {
        Log.e(TAG, "init");
        // Non-opaque so every frame can clear to transparent and let whatever is behind the view
        // show through.
        setOpaque(false);
        setSurfaceTextureListener(this);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getResources().getColor(R.color.darkturquoise));
        borderPaint.setStyle(Paint.Style.STROKE);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(getResources().getColor(R.color.group_bg0));
        mCirclePaint.setStyle(Paint.Style.FILL);

        Dots=new ArrayList<>();
        realDots = new ArrayList<>();

        Dots.clear();
        realDots.clear();

        dots_map = treeConstant.getVerticalFreshMap(1);
        List<Dot> dotList = treeConstant.getBasePointMap(1);
        // If no base points are returned, Dots stays empty and no dot is ever drawn.
        if (null != dotList) {
            Dots.addAll(dotList);
        }

        // Created before init_base so a subclass can already call rand from it.
        random = new Random();

        init_base();

    }

    protected abstract void init_base();

    protected Random random;

    /**
     * Returns 0 to max-1; max must be positive, since Random.nextInt throws for zero or negative
     * bounds.
     */
    protected int rand(int max) {
        return random.nextInt(max);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Scaling happens only once, so a later surface keeps the first size even if the view has
        // since changed.
        if (realDots.size() == 0) {
            // Scale the 660x1233 base layout to fit the view and center it
            float ratio_b_w = TextureView.class.cast(this).getWidth() / 660f;
            float ratio_b_h = TextureView.class.cast(this).getHeight() / 1233f;
            // The smaller ratio keeps the whole layout visible; for a 330x1233 view, ratio_b_w is
            // 0.5 and ratio_b_h is 1.0, so the ratio is 0.5, translateX is 0 and translateY is
            // (1233 - 616.5) / 2 = 308.25.
            float ratio = Math.min(ratio_b_w, ratio_b_h);
            float translateX = (TextureView.class.cast(this).getWidth() - ratio * 660) / 2;
            float translateY = (TextureView.class.cast(this).getHeight() - ratio * 1233) / 2;

            for (Dot dot : Dots) {
                float centerX=dot.centerX*ratio+translateX;
                float centerY=dot.centerY*ratio+translateY;
                float radius1=dot.radius1*ratio;
                float radius2=dot.radius2*ratio;
                float width1=dot.width*ratio;

                // Building new Dot objects means later color changes on realDots leave the base
                // Dots as loaded.
                Dot mDot=new Dot(centerX,centerY,radius1,radius2,width1,dot.color);
                realDots.add(mDot);
            }

        }

        // Runs after scaling on every available surface, so subclasses always find realDots
        // filled.
        onSurfaceTextureAvailable_base();
    }

    protected abstract void onSurfaceTextureAvailable_base();

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e(TAG, "onSurfaceTextureDestroyed");
        // Clearing the field lets the next onSurfaceTextureAvailable build a fresh animator that
        // reads the current listener values.
        if (valueAnimator != null) {
            Log.e(TAG, "onSurfaceTextureDestroyed cancel");
            valueAnimator.cancel();
            valueAnimator = null;
        }
        onSurfaceTextureDestroyed_base();
        // Returning true tells the TextureView that the SurfaceTexture can be released.
        return true;
    }

    protected void onSurfaceTextureDestroyed_base(){

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.e(TAG, "onSurfaceTextureUpdated");
    }

    /**
     * Subclasses read colors and speed when they build the animator; brightness is read on every
     * frame, and ColorRandView also reads other on every frame.
     */
    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.mOnColorChangeListener = onColorChangeListener;
    }

    public void setOnBrightnessChangeListener(OnBrightnessChangeListener onBrightnessChangeListener) {
        this.mOnBrightnessChangeListener = onBrightnessChangeListener;
    }

    public void setOnSpeedChangeListener(OnSpeedChangeListener onSpeedChangeListener) {
        this.mOnSpeedChangeListener = onSpeedChangeListener;
    }

    public void setOnOtherChangeListener(OnOtherChangeListener mOnOtherChangeListener) {
        this.mOnOtherChangeListener = mOnOtherChangeListener;
    }
}
