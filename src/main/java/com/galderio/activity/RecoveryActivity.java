/*
 * Resets an account password in two steps. First a valid email requests a verification code; then
 * the code plus a new password typed twice is sent to recover the account. Both requests go out
 * through udpReq.getUdp(), and their replies come back to MyHandler, which is attached to udpReq
 * only between onResume and onPause. isEnterGetCode marks a code request awaiting its reply, so
 * restoreBtnGetCode re-enables the code button only then. lastAccount lets the email watcher
 * cancel the code timer when a different address is typed. A reply of 26 closes the screen.
 */
package com.galderio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chaychan.viewlib.PowerfulEditText;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.utils.SoftKeyBoardListener;
import com.galderio.widget.TimingButton;
import com.galderio.wifi.utils.EspUtils;

import java.lang.ref.WeakReference;

public class RecoveryActivity extends BaseActivity {
    private static final String TAG = RecoveryActivity.class.getSimpleName();
    private boolean isEnterGetCode = false;//防止重复点击獲取验证码
    /**
     * Email of the last code request; the account watcher compares against it to tell a new
     * address from the one already used.
     */
    private String lastAccount;

    private Toolbar toolbar;
    private PowerfulEditText et_account;
    private PowerfulEditText et_password1;
    private PowerfulEditText et_password2;
    private PowerfulEditText et_code;
    private TimingButton bt_get_code;
    private Button bt_send;
    private LinearLayout ll_fill;

    /**
     * Static with a weak reference so pending replies do not hold a closed screen; messages
     * arriving after collection are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<RecoveryActivity> mActivity;

        MyHandler(RecoveryActivity recoveryActivity) {
            mActivity = new WeakReference<>(recoveryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecoveryActivity activity = mActivity.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // Timeout and error both close the progress dialog and re-enable the code button
                // if a code request was pending.
                case 19:
                    activity.closeProgress();
                    activity.restoreBtnGetCode();
                    ToastUtils.showShort(R.string.netTimeout);
                    break;
                case 18:
                    activity.closeProgress();
                    activity.restoreBtnGetCode();
                    // The error toast appears only when the stored isLogin setting is true.
                    if (App.getApp().getSettings0("isLogin"))
                        ToastUtils.showShort(R.string.netError);
                    break;
                case 88:
                    // A pending code request is released before the exit dialog appears.
                    activity.restoreBtnGetCode();
                    activity.showExitDialog();
                    break;
                case 24: {
                    ToastUtils.showShort(R.string.get_code_success);
                    // The pending flag is cleared without calling restoreBtnGetCode, so this
                    // handler leaves the button disabled and hands it to bt_get_code.start().
                    activity.isEnterGetCode = false;
                    activity.bt_get_code.start();
                    activity.closeProgress();
                    break;
                }
                case 25:
                case 27: {
                    //result error
                    activity.closeProgress();
                    activity.restoreBtnGetCode();
                    String obj = (String) msg.obj;
                    if (msg.arg1 == 401)
                        obj = activity.getString(R.string.hint_invalid_code);
                    if (msg.arg1 == 406)
                        obj = activity.getString(R.string.hint_invalid_account, activity.et_account.getText().toString());
                    if (obj != null && obj.length() > 0)
                        ToastUtils.showShort(obj);
                    else
                        ToastUtils.showShort(R.string.register_fail);
                }
                break;
                case 26:
                    activity.closeProgress();
                    activity.restoreBtnGetCode();
                    // Success closes the dialog and then the screen.
                    Log.e(TAG, "MSG_RECOVERY_SUCCESS");
                    activity.finish();
                    break;
            }
        }
    }

    private MyHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_recovery);

        // Order matters: init_listener and init use the fields that init_view fills.
        init_view();// --- Initialize the controls ---
        init_listener();// --- Initialize the button listener ---
        init();
    }

    private void init_view() {
        toolbar = findViewById(R.id.toolbar);
        et_account = findViewById(R.id.et_account);
        et_password1 = findViewById(R.id.et_password1);
        et_password2 = findViewById(R.id.et_password2);
        et_code = findViewById(R.id.et_code);
        bt_get_code = findViewById(R.id.bt_get_code);
        bt_send = findViewById(R.id.bt_send);
        ll_fill = findViewById(R.id.ll_fill);
    }

    private void init_listener() {
        bt_send.setOnClickListener(this);
        bt_get_code.setOnClickListener(this);
    }

    private void init() {
        toolbar.setTitle(R.string.reset_psw);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mHandler = new MyHandler(this);
        // Starting empty means the first valid email typed always differs from lastAccount.
        lastAccount = "";
        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged: s = " + s + ", start = " + start + ", count = " + count + ", after = " + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: s = " + s + ", start = " + start + ", before = " + before + ", count = " + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged: " + s);
                String account = et_account.getText().toString();
                if (RegexUtils.isEmail(account) && !account.equals(lastAccount))
                    bt_get_code.cancel();
            }
        });

        // Content moves to the top while the soft keyboard is shown and returns to vertical centre
        // when it hides.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                ll_fill.setGravity(Gravity.TOP);
            }

            @Override
            public void keyBoardHide(int height) {
                ll_fill.setGravity(Gravity.CENTER_VERTICAL);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.e(TAG, "onOptionsItemSelected");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_get_code:
                // Checks run in order, email format and then network state; the first failure
                // shows its toast and sends nothing.
                if (!RegexUtils.isEmail(et_account.getText().toString())) {
                    ToastUtils.showShort(R.string.Email_is_incorrect);
                    break;
                }
                if (-1 == App.getApp().getNetWorkState()) {
                    ToastUtils.showShort(R.string.Please_check_your_network_connection);
                    break;
                }
                // The flag and the disabled button block a second request until a reply arrives
                // and either restoreBtnGetCode or the success path deals with the button.
                isEnterGetCode = true;
                bt_get_code.setEnabled(false);
                // Recorded so the account watcher can detect a change of address.
                lastAccount = et_account.getText().toString();
                udpReq.getUdp().getRecoverCode(et_account.getText().toString());
                break;
            case R.id.bt_send:
                // Validation order is email format, numeric code, both passwords passing
                // isPassword, the two passwords matching, and then network; the first failing
                // check shows its toast and stops.
                String account = et_account.getText().toString();
                if (!RegexUtils.isEmail(account)) {
                    ToastUtils.showShort(R.string.Email_is_incorrect);
                    break;
                }
                String code = et_code.getText().toString();
                if (!EspUtils.isNumeric(code)) {
                    ToastUtils.showShort(R.string.Code_is_incorrect);
                    break;
                }
                String password1 = et_password1.getText().toString();
                String password2 = et_password2.getText().toString();
                boolean flag1 = EspUtils.isPassword(password1);
                boolean flag2 = EspUtils.isPassword(password2);
                if (!flag1 || !flag2) {
                    ToastUtils.showShort(R.string.password_notify);
                    break;
                }
                if (!password1.equals(password2)) {
                    ToastUtils.showShort(R.string.nvalid_password_setting);
                    break;
                }
                if (-1 == App.getApp().getNetWorkState()) {
                    ToastUtils.showShort(R.string.Please_check_your_network_connection);
                    break;
                }
                // The dialog stays up until a reply of 18, 19, 25, 26 or 27 closes it.
                showProcess();
                // password2 is sent; it equals password1 by this point.
                udpReq.getUdp().recovery(account, password2, code);
                break;
        }
    }

    private void finishWork() {
        closeProgress();
        Log.e(TAG, "finishWork");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes any progress dialog before the default back handling runs.
        finishWork();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replies reach this screen only while it is in the foreground.
        if (udpReq != null)
            udpReq.setHandler(mHandler);
    }

    @Override
    protected void onPause() {
        // Removes a queued timeout and detaches the handler so no reply reaches the paused screen.
        if(mHandler!=null)
            mHandler.removeMessages(19);
        if (udpReq != null)
            udpReq.setHandler(null);
        super.onPause();
    }

    private void closeProgress() {
        hideProgress();
    }

    private void showProcess() {
        showProgress(R.string.recovery_dialog_text, -1);
    }

    /**
     * Acts only while a code request is pending. Once message 24 has cleared the flag, later
     * errors leave the button to bt_get_code.
     */
    private void restoreBtnGetCode() {
        if (isEnterGetCode) {
            bt_get_code.setEnabled(true);
            isEnterGetCode = false;
        }
    }
}
