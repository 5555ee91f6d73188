// Stands in for the swipe menu library (com.mcxtzhang.swipemenulib): a list row whose first child slides aside to show the others, its menu.
package com.mcxtzhang.swipemenulib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * The first child is the content and fills the row; the other children are laid out beside it,
 * on the right for a left swipe, on the left otherwise. A horizontal drag scrolls the row by up
 * to the menu's width; on release it opens or closes, following a fling or else the nearer end.
 * One row is open at a time: touching another row closes it, and in iOS mode that touch does
 * nothing else. A tap on the content of an open row closes it.
 */
public class SwipeMenuLayout extends ViewGroup {

    private static SwipeMenuLayout mViewCache;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private boolean isIos = true;
    private boolean isLeftSwipe = true;
    private int mMenuWidth;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean isDragging;
    private boolean isBlocked;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    /**
     * This stub passes attrs only to ViewGroup and reads none of its own XML attributes, so isIos
     * and isLeftSwipe always start true and change only through setIos and setLeftSwipe. The
     * library instead reads its ios, leftSwipe and swipeEnable attributes from the layout.
     */
    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * The row whose menu is open, or null.
     */
    public static SwipeMenuLayout getViewCache() {
        return mViewCache;
    }

    public void setIos(boolean ios) {
        isIos = ios;
    }

    public void setLeftSwipe(boolean leftSwipe) {
        if (isLeftSwipe != leftSwipe) {
            isLeftSwipe = leftSwipe;
            scrollTo(0, 0);
            requestLayout();
        }
    }

    private void smoothExpand() {
        if (mViewCache != null && mViewCache != this) {
            mViewCache.smoothClose();
        }
        mViewCache = this;
        smoothScrollTo(isLeftSwipe ? mMenuWidth : -mMenuWidth);
    }

    public void smoothClose() {
        if (mViewCache == this) {
            mViewCache = null;
        }
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.addUpdateListener(animation -> scrollTo((Integer) animation.getAnimatedValue(), 0));
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.setDuration(250);
        mAnimator.start();
    }

    private boolean isOpen() {
        return getScrollX() != 0;
    }

    private boolean isOnContent(float x) {
        int shown = Math.abs(getScrollX());
        return isLeftSwipe ? x < getWidth() - shown : x > shown;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    private void beginDrag() {
        isDragging = true;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        cancelLongPress();
        setPressed(false);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void dragBy(float dx) {
        int min = isLeftSwipe ? 0 : -mMenuWidth;
        int max = isLeftSwipe ? mMenuWidth : 0;
        scrollTo(Math.max(min, Math.min(max, Math.round(getScrollX() - dx))), 0);
    }

    private void settle() {
        isDragging = false;
        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
        float velocity = mVelocityTracker.getXVelocity();
        boolean expand;
        if (Math.abs(velocity) > mMinFlingVelocity) {
            expand = isLeftSwipe ? velocity < 0 : velocity > 0;
        } else {
            expand = Math.abs(getScrollX()) > mMenuWidth / 2;
        }
        if (expand) {
            smoothExpand();
        } else {
            smoothClose();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
            }
            mVelocityTracker = VelocityTracker.obtain();
            mDownX = ev.getX();
            mDownY = ev.getY();
            mLastX = mDownX;
            isDragging = false;
            isBlocked = false;
            if (mViewCache != null && mViewCache != this) {
                mViewCache.smoothClose();
                isBlocked = isIos;
            }
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isBlocked) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    beginDrag();
                    mLastX = ev.getX();
                    return true;
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (isOpen() && isOnContent(ev.getX())) {
                    smoothClose();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBlocked) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && startsDrag(ev)) {
                    beginDrag();
                }
                if (isDragging) {
                    dragBy(ev.getX() - mLastX);
                    mLastX = ev.getX();
                    return true;
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    settle();
                    return true;
                }
                if (isOpen() && isOnContent(ev.getX())) {
                    smoothClose();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    settle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A row scrolled out of a list is closed at once and forgotten, so it comes back closed.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mViewCache == this) {
            mViewCache = null;
        }
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        mMenuWidth = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.leftMargin + lp.rightMargin, lp.width);
            int heightSpec = lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, height - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
            menu.measure(widthSpec, heightSpec);
            mMenuWidth += menu.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        int top = getPaddingTop();
        View content = getChildAt(0);
        MarginLayoutParams contentLp = (MarginLayoutParams) content.getLayoutParams();
        int contentLeft = getPaddingLeft() + contentLp.leftMargin;
        content.layout(contentLeft, top + contentLp.topMargin,
                contentLeft + content.getMeasuredWidth(), top + contentLp.topMargin + content.getMeasuredHeight());
        int right = contentLeft + content.getMeasuredWidth() + contentLp.rightMargin;
        int left = contentLeft - contentLp.leftMargin;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            int x;
            if (isLeftSwipe) {
                x = right + lp.leftMargin;
                right = x + menu.getMeasuredWidth() + lp.rightMargin;
            } else {
                x = left - lp.rightMargin - menu.getMeasuredWidth();
                left = x - lp.leftMargin;
            }
            menu.layout(x, top + lp.topMargin, x + menu.getMeasuredWidth(), top + lp.topMargin + menu.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
