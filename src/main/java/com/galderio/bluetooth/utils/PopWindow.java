package com.galderio.bluetooth.utils;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The PopupWindow that PopupWindowUtil shows below its anchor.
 */
public class PopWindow extends PopupWindow {

    public PopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
