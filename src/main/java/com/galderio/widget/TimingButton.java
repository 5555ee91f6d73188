/*
 * Turns the button into a countdown: start() runs a CountDownTimer built from the styled total and
 * interval. Each tick disables the button and shows the whole intervals left in red. Finishing
 * re-enables it in white with the configured text. cancel() stops the countdown early but shows
 * the verification string instead.
 */
package com.galderio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.galderio.R;

public class TimingButton extends AppCompatButton {

    private final Context context;
    private TimeCount timeCount;
    private final int total;
    private final int interval;
    private final String psText;
    private boolean isOnCounting;

    /**
     * Reads the TimingButton styleable: index 2 is the total milliseconds (default 60000), index 1
     * is the tick length (default 1000), and index 0 is the text shown after finishing. The
     * TypedArray is recycled only after all three reads.
     */
    public TimingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray type = getContext().obtainStyledAttributes(attrs, R.styleable.TimingButton);
        /*
         *秒计时
         * */
        total = type.getInteger(2, 60000);
        interval = type.getInteger(1, 1000);
        psText = type.getString(0);

        setBackgroundResource(R.drawable.button_normal);
        type.recycle();
        this.context = context;
    }

    /**
     * Builds a new timer from the styled values on each call and sets isOnCounting only after
     * starting it, so cancel() acts only once this has run.
     */
    public void start() {
        timeCount = new TimeCount(total, interval);
        timeCount.start();
        isOnCounting = true;
    }

    public void cancel() {
        if (timeCount != null && isOnCounting) {
            timeCount.cancel();
            setTextColor(0xFFFFFFFF);
            setText(R.string.get_verification);
            setEnabled(true);
        }
    }

    public class TimeCount extends CountDownTimer {
        private final long countDownInterval;

        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.countDownInterval = countDownInterval;
            TimingButton.this.isOnCounting = false;
        }

        @Override
        public void onFinish() {
            TimingButton.this.isOnCounting = false;
            setTextColor(0xFFFFFFFF);
            setText(psText);
            setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setEnabled(false);
            setTextColor(0xFFFF0000);
            // Counts whole intervals left by integer division, e.g. 59500 ms with a 1000 ms
            // interval shows 59.
            setText(context.getString(R.string.tick_time, millisUntilFinished / countDownInterval));
        }
    }
}
