/*
 * Wraps a full-screen, focusable popup that drops down from an anchor view and fills the space
 * from the anchor's bottom edge to the bottom of the screen. It uses a transparent background, a
 * fade animation, and dismissal on outside touches, and it forwards dismissal to an optional
 * listener that can be set at any time.
 */
package com.galderio.bluetooth.utils;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galderio.R;

public class PopupWindowUtil {
    private PopWindow popupWindow;
    private OnDismissLisener onDismissLisener;
    private View contentView, relayView;

    public PopupWindowUtil(View contentView, View relayView) {
        this.contentView = contentView;
        this.relayView = relayView;
        init();
    }

    /**
     * setSoftInputMode replaces the previous mode, so only SOFT_INPUT_ADJUST_RESIZE, set second,
     * stays in effect.
     */
    public void init() {
        //初始化PopupWindow
        popupWindow = new PopWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationTopFade); //设置弹出和退出动画
        ColorDrawable color_12 = new ColorDrawable(Color.TRANSPARENT);
        // The background drawable, together with setOutsideTouchable, is what lets a touch outside
        // the content close the popup.
        popupWindow.setBackgroundDrawable(color_12);//实例化一个透明背景的ColorDrawable。
        //设置触摸外面时消失
        popupWindow.setOutsideTouchable(true);
        //软键盘状态保持不变
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        //弹出软键盘时调整窗口大小
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The wrapper reads the field when dismissal happens, so a listener set after init still
        // fires; null means nothing happens.
        popupWindow.setOnDismissListener(() -> {
            if (onDismissLisener != null) {
                onDismissLisener.onDismiss();
            }
        });
    }

    public void show() {
        showAsDropDown(popupWindow, relayView, 0, 0);
    }

    /**
     * Calling this when the popup is not showing is a no-op.
     */
    public void hide() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    public void setOnDismissListener(OnDismissLisener onDismissListener) {
        this.onDismissLisener = onDismissListener;
    }

    public interface OnDismissLisener {
        void onDismiss();
    }

    private void showAsDropDown(PopupWindow pw, View anchor, int xoff, int yoff) {
        Rect visibleFrame = new Rect();
        anchor.getGlobalVisibleRect(visibleFrame);
        // The height is screen height minus the anchor's global bottom: on a 1920-pixel screen
        // with the anchor ending at 300, the popup is 1620 pixels tall.
        int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
        pw.setHeight(height);
        pw.showAsDropDown(anchor, xoff, yoff);
    }

}
