/*
 * Builds a dialog in code with a title, five wheel columns and two buttons. setItems keeps each
 * column's array in items and shows its texts on the matching NumberPicker. A click reads each
 * picker's value back as an index into that array. setSelected only turns columns that already
 * hold items, so it must come after setItems. A button without a callback just closes the dialog.
 */
package com.galderio.wifi.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A dialog of up to five wheel columns side by side, built in code: a title, the wheels, and a
 * cancel and an OK button. A column whose items are null is hidden. Each button hands its
 * callback the selected item of every column (null for a hidden one); the dialog closes unless
 * the callback returns true.
 */
public class ColumnWheelDialog<T1 extends WheelItem, T2 extends WheelItem, T3 extends WheelItem,
        T4 extends WheelItem, T5 extends WheelItem> extends Dialog {

    /**
     * The five type parameters let each column's selected item reach the callback as its own item
     * type.
     */
    public interface OnClickCallBack<A, B, C, D, E> {
        /**
         * @return true to keep the dialog open
         */
        boolean callBack(View v, A item1, B item2, C item3, D item4, E item5);
    }

    private final TextView tvTitle;
    private final NumberPicker[] wheels = new NumberPicker[5];
    /**
     * items[i] is the array last given for column i, and wheels[i].getValue() indexes into it.
     */
    private final WheelItem[][] items = new WheelItem[5][];
    private final Button btCancel;
    private final Button btOK;
    private OnClickCallBack<T1, T2, T3, T4, T5> cancelCallBack;
    private OnClickCallBack<T1, T2, T3, T4, T5> okCallBack;

    public ColumnWheelDialog(Context context) {
        super(context);
        // This must come before setContentView, which comes at the end of the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(18);
        tvTitle.setVisibility(View.GONE);
        root.addView(tvTitle);

        LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            // Stops the wheel's inner text field from taking focus, so values are scrolled and not
            // typed.
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setVisibility(View.GONE);
            // Zero width with weight 1 makes the shown columns share the width equally; hidden
            // columns take no space.
            columns.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }
        root.addView(columns);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btCancel = new Button(context);
        btOK = new Button(context);
        buttons.addView(btCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btOK, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        btCancel.setOnClickListener(v -> click(v, cancelCallBack));
        btOK.setOnClickListener(v -> click(v, okCallBack));
        setContentView(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            // Widens the window to the full screen width and lets its height follow the content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setCancelButton(String text, OnClickCallBack<T1, T2, T3, T4, T5> callBack) {
        btCancel.setText(text);
        cancelCallBack = callBack;
    }

    public void setOKButton(String text, OnClickCallBack<T1, T2, T3, T4, T5> callBack) {
        btOK.setText(text);
        okCallBack = callBack;
    }

    /**
     * Sets each column's items; a null or empty array hides that column.
     */
    public void setItems(T1[] items1, T2[] items2, T3[] items3, T4[] items4, T5[] items5) {
        WheelItem[][] all = {items1, items2, items3, items4, items5};
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = wheels[i];
            items[i] = all[i];
            // The old texts must go before the range shrinks below their number.
            wheel.setDisplayedValues(null);
            if (all[i] == null || all[i].length == 0) {
                wheel.setVisibility(View.GONE);
                continue;
            }
            String[] texts = new String[all[i].length];
            for (int j = 0; j < texts.length; j++) {
                // Every element must be non-null, or getShowText fails here.
                texts[j] = all[i][j].getShowText();
            }
            // The range runs from 0 to n-1, so a picker value is an array index: three items give
            // 0 to 2.
            wheel.setMinValue(0);
            wheel.setMaxValue(texts.length - 1);
            // The texts are set after the range so that their number matches max - min + 1.
            wheel.setDisplayedValues(texts);
            wheel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns each shown column to the given index, held within its items.
     */
    public void setSelected(int index1, int index2, int index3, int index4, int index5) {
        int[] indexes = {index1, index2, index3, index4, index5};
        for (int i = 0; i < wheels.length; i++) {
            if (items[i] != null && items[i].length > 0) {
                // Out-of-range indexes are held within the column: with three items, 7 becomes 2
                // and -1 becomes 0.
                wheels[i].setValue(Math.max(0, Math.min(indexes[i], items[i].length - 1)));
            }
        }
    }

    private WheelItem selectedItem(int column) {
        if (items[column] == null || items[column].length == 0) {
            // A hidden column reports null to the callback.
            return null;
        }
        return items[column][wheels[column].getValue()];
    }

    @SuppressWarnings("unchecked")
    private void click(View v, OnClickCallBack<T1, T2, T3, T4, T5> callBack) {
        // Thanks to short-circuiting, a null callback closes the dialog without a call. Otherwise
        // the dialog closes only when the callback returns false. The unchecked casts hold because
        // each column's array came in through setItems with that column's type.
        if (callBack == null || !callBack.callBack(v, (T1) selectedItem(0), (T2) selectedItem(1),
                (T3) selectedItem(2), (T4) selectedItem(3), (T5) selectedItem(4))) {
            dismiss();
        }
    }
}
