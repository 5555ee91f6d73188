/*
 * Shows a setup screen whose product image blinks between two pictures, then opens the next
 * connection step. init reads the mode flags from the launching intent, sets the hint text and
 * starts a FreshTimerTask on a Timer. The task posts a message to MyHandler every 250 ms in STA
 * mode or 500 ms in AP mode, and the handler swaps the image on the main thread. onDestroy stops
 * the task and the timer. The next button picks the following activity from the two flags.
 */
package com.galderio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.galderio.BaseActivity;
import com.galderio.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class WifiPreviewActivity extends BaseActivity {
    private static final String TAG = WifiPreviewActivity.class.getSimpleName();

    private ImageView iv_product;
    private Button bt_next;

    /**
     * Read from the "isSTA" extra, which defaults to true; it chooses the hint text, the blink
     * period and, unless isCompatibility is set, the next screen.
     */
    private boolean isSTA;
    /**
     * Read from the "isCompatibility" extra, which defaults to false; it outranks isSTA when the
     * next screen is chosen and is passed on to that screen.
     */
    private boolean isCompatibility;

    private MyHandler mHandler;
    private FreshTimerTask mFreshTimerTask;
    private Timer freshTimer;
    /**
     * True while a FreshTimerTask is scheduled; it tells setStripeInfo and onDestroy that there is
     * a task to cancel.
     */
    private boolean isOnFresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_sta_preview);
        init();
    }


    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_confirm_status);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView tv_hint = findViewById(R.id.tv_hint);
        iv_product = findViewById(R.id.iv_product);
        bt_next = findViewById(R.id.bt_next);
        // The activity itself is the click listener; onClick below filters for this button.
        bt_next.setOnClickListener(this);
        mHandler = new MyHandler(this);
        isOnFresh = false;
        // The timer must exist before setStripeInfo runs, because setStripeInfo schedules on it
        // straight away.
        freshTimer = new Timer();

        Intent intent = getIntent();
        isSTA = intent.getBooleanExtra("isSTA", true);
        isCompatibility = intent.getBooleanExtra("isCompatibility", false);
        if (isSTA) {//sta模式
            tv_hint.setText(R.string.hint_sta_content0);
            // A 250 ms period gives a full normal/select cycle of 500 ms; the AP branch's 500 ms
            // gives a cycle of 1 s.
            setStripeInfo(250);
        } else {//ap模式
            tv_hint.setText(R.string.hint_sta_content1);
            setStripeInfo(500);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancelling both the task and the timer stops further messages reaching the handler after
        // the activity is gone.
        if (isOnFresh) {
            mFreshTimerTask.cancel();
            mFreshTimerTask = null;
            freshTimer.cancel();
            isOnFresh = false;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == bt_next) {
            gotoNextActivity();
        }
    }

    private void gotoNextActivity() {
        Log.e(TAG, "gotoNextActivity");
        Intent intent;
        // Order of choice: compatibility goes to APConnectActivity whatever isSTA is, then STA
        // goes to StaConnectActivity, else APNextActivity; for example, isSTA false and
        // isCompatibility false lead to APNextActivity.
        if (isCompatibility)
            intent = new Intent(WifiPreviewActivity.this, APConnectActivity.class);
        else if (isSTA)
            intent = new Intent(WifiPreviewActivity.this, StaConnectActivity.class);
        else
            intent = new Intent(WifiPreviewActivity.this, APNextActivity.class);
        intent.putExtra("isCompatibility", isCompatibility);
        startActivity(intent);
    }

    /**
     * Cancels any running task, because a TimerTask cannot be scheduled again, and schedules a new
     * one: first run after 100 ms, then once every delay ms.
     */
    private void setStripeInfo(long delay) {
        if (isOnFresh) {
            mFreshTimerTask.cancel();
        }
        mFreshTimerTask = new FreshTimerTask(mHandler);
        isOnFresh = true;
        freshTimer.schedule(mFreshTimerTask, 100, delay);
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it in memory;
     * messages that arrive after it has been collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<WifiPreviewActivity> mActivity;

        MyHandler(WifiPreviewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            WifiPreviewActivity theActivity = mActivity.get();
            if (null != theActivity) {
                switch (msg.what) {
                    // arg1 carries the drawable resource id chosen by FreshTimerTask.
                    case 0x10:
                        theActivity.iv_product.setImageResource(msg.arg1);
                        break;
                    // 0x58 hands control to showExitDialog on the activity.
                    case 0x58:
                        theActivity.showExitDialog();
                        break;
                }
            }
        }
    }

    /**
     * Runs on the Timer's background thread, so it touches no views and only posts messages to the
     * handler.
     */
    static class FreshTimerTask extends TimerTask {
        private final Handler mHandler;
        private int tickCount;

        FreshTimerTask(Handler handler) {
            mHandler = handler;
            tickCount = 0;
        }

        @Override
        public void run() {
            // The count starts at 0 for each new task: tick 1 shows the normal image, tick 2 the
            // selected one, and so on.
            tickCount++;
            Message message = new Message();
            message.what = 0x10;
            if (tickCount % 2 == 0)
                message.arg1 = R.mipmap.wifi_add_device_select;
            else
                message.arg1 = R.mipmap.wifi_add_device_normal;
            mHandler.sendMessage(message);
        }
    }
}
