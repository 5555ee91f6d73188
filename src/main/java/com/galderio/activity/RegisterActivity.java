/*
 * Collects a name, email account, verification code and a repeated password, checks them locally,
 * and sends either a code request or a registration through udpReq, whose replies come back as
 * messages to MyHandler. The handler is set on udpReq in onResume and cleared in onPause, so
 * replies are routed here only while the screen is in front. isEnterGetCode and lastAccount are
 * shared by the click handler, the reply handler and the account watcher: a code request disables
 * bt_get_code and records the email, and a reply re-enables the button. A successful sign-up reply
 * closes the screen.
 */
package com.galderio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class RegisterActivity extends BaseActivity {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private Toolbar toolbar;
    private PowerfulEditText et_fname, et_account, et_password1, et_password2, et_code;
    private CheckBox cb_agree;
    private TextView tv_check;
    private Button bt_signup;

    private TimingButton bt_get_code;
    private LinearLayout ll_fill;
    /**
     * True only between a get-code click and the next reply that calls restoreBtnGetCode; it keeps
     * that method from enabling bt_get_code when no request from this screen disabled it.
     */
    private boolean isEnterGetCode = false;
    private MyHandler mHandler;
    /**
     * Email the last code was requested for. It starts as "" in init, so any valid email typed
     * before the first request also differs from it and triggers bt_get_code.cancel().
     */
    private String lastAccount;

    /**
     * Holds the activity through a WeakReference so queued replies do not keep a closed activity
     * alive; once the activity has been collected, messages are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<RegisterActivity> mActivity;

        MyHandler(RegisterActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = mActivity.get();
            if (activity != null) {
                // Each branch that ends a pending request closes the progress dialog and
                // re-enables bt_get_code through restoreBtnGetCode; any other what value falls to
                // the empty default.
                switch (msg.what) {
                    // Get code, OK
                    case 24:
                        ToastUtils.showShort(R.string.get_code_success);
                        activity.restoreBtnGetCode();
                        activity.bt_get_code.start();
                        activity.closeProgress();
                        break;
                    // Request failed
                    case 23:
                    case 25:
                        activity.restoreBtnGetCode();
                        activity.closeProgress();
                        String hint = (String) msg.obj;
                        if (msg.arg1 == 401)
                            hint = activity.getString(R.string.hint_invalid_code);
                        if (msg.arg1 == 406)
                            hint = activity.getString(R.string.hint_invalid_account1, activity.et_account.getText().toString());
                        if (hint == null || hint.length() <= 0)
                            ToastUtils.showShort(R.string.register_fail);
                        else
                            ToastUtils.showShort(hint);
                        break;

                    // Sign up, OK
                    case 22:
                        activity.closeProgress();
                        // Sign-up success leaves the screen with no toast.
                        activity.finish();
                        break;
                    case 88:
                        // Re-enables the code button but does not close the progress dialog before
                        // showing the inherited exit dialog.
                        activity.restoreBtnGetCode();
                        activity.showExitDialog();
                        break;
                    case 19:
                        activity.closeProgress();
                        activity.restoreBtnGetCode();
                        ToastUtils.showShort(R.string.netTimeout);
                        break;
                    case 18:
                        activity.closeProgress();
                        activity.restoreBtnGetCode();
                        ToastUtils.showShort(R.string.netError);
                        break;
                    default:
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_register);
        // Order matters: init_view fills the view fields that init_listener and init then use.
        init_view();
        init_listener();
        init();
    }

    private void init_view() {
        toolbar = findViewById(R.id.toolbar);
        et_fname = findViewById(R.id.et_fname);
        et_account = findViewById(R.id.et_account);
        et_password1 = findViewById(R.id.et_password1);
        et_password2 = findViewById(R.id.et_password2);
        cb_agree = findViewById(R.id.cb_agree);
        tv_check = findViewById(R.id.tv_check);
        bt_signup = findViewById(R.id.bt_signup);
        et_code = findViewById(R.id.et_code);
        bt_get_code = findViewById(R.id.bt_get_code);
        ll_fill = findViewById(R.id.ll_fill);
    }

    private void init_listener() {
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        bt_signup.setOnClickListener(this);
        bt_get_code.setOnClickListener(this);
    }

    private void init() {
        toolbar.setTitle(R.string.signup);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);// show back button
        }
        String str = getString(R.string.terms_and_conditions);
        lastAccount = "";
        addIntentLink(tv_check, str);
        // Must exist before onResume hands it to udpReq, which runs after onCreate.
        mHandler = new MyHandler(this);

        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged: " + "s = " + s + ", start = " + start + ", count = " + count + ", after = " + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: " + "s = " + s + ", start = " + start + ", before = " + before + ", count = " + count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged: " + editable);
                String account = et_account.getText().toString();
                if (RegexUtils.isEmail(account)) {
                    if (!account.equals(lastAccount))
                        bt_get_code.cancel();
                }
            }
        });
        // Pins the form to the top while the soft keyboard is up and centres it again when it
        // hides.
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
        // The toolbar back arrow closes the screen; the item still reaches super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clickable span that forwards a tap to the given listener; addIntentLink uses it to open the
     * help screen.
     */
    public static class IntentSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        IntentSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in a fixed order and the first failure shows its toast and returns, so at
        // most one message appears per click: name, email, numeric code, both password formats,
        // matching passwords, the agreement box, then the network.
        if (id == R.id.bt_signup) {
            String str_name = et_fname.getText().toString();
            if (!EspUtils.isName(str_name)) {
                ToastUtils.showShort(R.string.name_notify);
                return;
            }
            String str_account = et_account.getText().toString();
            if (!RegexUtils.isEmail(str_account)) {
                ToastUtils.showShort(R.string.Email_is_incorrect);
                return;
            }
            String str_code = et_code.getText().toString();
            if (!EspUtils.isNumeric(str_code)) {
                ToastUtils.showShort(R.string.Code_is_incorrect);
                return;
            }
            String str_pwd1 = et_password1.getText().toString();
            String str_pwd2 = et_password2.getText().toString();
            boolean valid_pwd1 = EspUtils.isPassword(str_pwd1);
            boolean valid_pwd2 = EspUtils.isPassword(str_pwd2);
            if (!valid_pwd1 || !valid_pwd2) {
                ToastUtils.showShort(R.string.password_notify);
                return;
            }
            if (!str_pwd1.equals(str_pwd2)) {
                ToastUtils.showShort(R.string.nvalid_password_setting);
                return;
            }
            boolean isChecked = cb_agree.isChecked();
            if (!isChecked) {
                ToastUtils.showShort(R.string.err_check_status);
                return;
            }
            // A network state of -1 is treated as no connection.
            if (-1 == App.getApp().getNetWorkState()) {
                ToastUtils.showShort(R.string.Please_check_your_network_connection);
                return;
            }
            // The progress dialog stays up until a reply branch in MyHandler closes it.
            showProcess();
            // str_pwd2 is sent; it equals str_pwd1 after the check above.
            udpReq.getUdp().register(str_name, str_account, str_pwd2, str_code);
        } else if (id == R.id.bt_get_code) {
            // Needs a valid email and a network; then it marks the request pending, disables the
            // button so it cannot be tapped twice, and records the email so a later edit to a
            // different address cancels bt_get_code.
            if (!RegexUtils.isEmail(et_account.getText().toString()))
                ToastUtils.showShort(R.string.Email_is_incorrect);
            else if (-1 == App.getApp().getNetWorkState()) {
                ToastUtils.showShort(R.string.Please_check_your_network_connection);
            } else {
                isEnterGetCode = true;
                bt_get_code.setEnabled(false);
                lastAccount = et_account.getText().toString();
                udpReq.getUdp().getRegisterCode(et_account.getText().toString());
            }
        }
    }

    private void finishWork() {
        closeProgress();
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWork();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches the handler each time the screen returns, because onPause clears it.
        if (udpReq != null)
            udpReq.setHandler(mHandler);
    }

    @Override
    protected void onPause() {
        // Drops queued messages with what 19, the ones that show the timeout toast, so they do not
        // appear after leaving, then clears udpReq's handler.
        if (mHandler != null)
            mHandler.removeMessages(19);
        if (udpReq != null)
            udpReq.setHandler(null);
        super.onPause();
    }

    private void closeProgress() {
        hideProgress();
    }

    private void showProcess() {
        showProgress(R.string.signup_dialog_text, -1);
    }

    /**
     * Re-enables the button only when this screen's own request disabled it, and clears the flag
     * so repeated replies change nothing.
     */
    private void restoreBtnGetCode() {
        if (isEnterGetCode) {
            bt_get_code.setEnabled(true);
            isEnterGetCode = false;
        }
    }

    /**
     * Makes the text from the first "terms" up to, not including, the first period clickable and
     * coloured, and a tap opens HelpActivity with extra "index" 6; fwInfo must contain "terms"
     * with a period after it for this range to be valid.
     */
    public void addIntentLink(TextView tv, String fwInfo) {
        SpannableString ss = new SpannableString(fwInfo);
        Intent intent = new Intent();
        intent.setClass(this, HelpActivity.class);
        intent.putExtra("index", 6);
        // add 'Link'
        int link_start = fwInfo.indexOf("terms");
        int link_end = fwInfo.indexOf(".");
        ss.setSpan(new IntentSpan(v -> startActivity(intent)), link_start, link_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.info)), link_start, link_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        // LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
