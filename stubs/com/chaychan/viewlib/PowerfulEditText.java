// Stands in for the viewlib library's PowerfulEditText (com.chaychan.viewlib): a plain text field that layouts can hold.
package com.chaychan.viewlib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PowerfulEditText extends AppCompatEditText {

    public PowerfulEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
