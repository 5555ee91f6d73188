/*
 * Detects the soft keyboard opening and closing by watching how tall the window's visible area is
 * after each global layout pass. The constructor hooks a layout listener on the decor view that
 * compares each new height with a stored baseline. A jump of more than 200 px is reported as
 * keyBoardShow or keyBoardHide, and the baseline moves to the new height. setListener is the only
 * entry point: it builds the instance and then attaches the callback.
 */
package com.galderio.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * desc   : 软键盘输入回调
 */
public class SoftKeyBoardListener {
    private final View rootView;    //activity的根视图

    /**
     * Zero means not yet measured, so the first layout pass only records the baseline and reports
     * nothing.
     */
    private int rootViewVisibleHeight;    //记录根视图的显示高度

    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    private SoftKeyBoardListener(Activity activity) {
        //获取activity的根视图
        rootView = activity.getWindow().getDecorView();

        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            //获取当前根视图在屏幕上显示的大小
            Rect rect = new Rect();
            // The visible display frame shrinks when the keyboard covers part of the window, which
            // is the signal the height comparison uses.
            rootView.getWindowVisibleDisplayFrame(rect);

            int visibleHeight = rect.height();
            System.out.println(visibleHeight + "");
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }

            //根视图显示高度没有变化，可以看作软键盘显示/隐藏状态没有改变
            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }

            //根视图显示高度变小，一般可以看作软键盘显示状态
            if (rootViewVisibleHeight - visibleHeight > 200) {
                // A baseline of 1920 falling to 1100 reports keyBoardShow(820). A change of 70 px
                // matches neither branch and leaves the baseline unchanged, so later passes still
                // compare against 1920.
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
                return;
            }

            //根视图显示高度变大，一般可以看作软键盘隐藏状态
            if (visibleHeight - rootViewVisibleHeight > 200) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
            }
        });
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    /**
     * The callback is attached after the layout listener is registered. Nothing is missed, because
     * the first pass only sets the baseline.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(listener);
    }

    /**
     * The height passed to either method is the change in visible height in pixels, always more
     * than 200.
     */
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
