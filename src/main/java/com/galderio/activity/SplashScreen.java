/*
 * Runs the launch and login screen: a splash panel with an animated progress image either tries an
 * automatic login from saved credentials or gives way to the normal login form. MyHandler drives
 * the flow. onResume posts message 17, after the storage permission if that setting is on, which
 * runs start_login. UDP replies (29), timeouts (19), network errors (18), login failures (21) and
 * init completion (30) arrive as handler messages. InitThread runs App initialisation off the UI
 * thread and posts message 30 carrying a step code (1 show form, 2 enter without login, 3 enter
 * logged in). The isSkip flag records whether the current network attempt came from the skip
 * button, which decides whether a failure falls back to entering without login or to a toast.
 */
package com.galderio.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chaychan.viewlib.PowerfulEditText;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.utils.BitmapUtil;
import com.galderio.utils.SoftKeyBoardListener;
import com.galderio.wifi.data.createNet;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.WifiSupport;
import com.inuker.bluetooth.library.utils.Version;

import java.lang.ref.WeakReference;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * The activity is its own click listener for the four buttons, dispatched by view id in onClick.
 */
public class SplashScreen extends BaseActivity {
    private static final String TAG = SplashScreen.class.getSimpleName();

    /**
     * Created in init and handed to udpReq in onResume and init_net, so UDP results and errors
     * come back through its handleMessage on the main thread.
     */
    private MyHandler mHandler;

    private CheckBox cb_agree;
    private PowerfulEditText et_account;
    private PowerfulEditText et_password;
    private TextView bt_skip;
    private Button bt_login;
    private TextView bt_signup;
    private TextView tv_version;
    private TextView tv_reset_psw;

    /**
     * Animated progress image on the splash panel; showProcess0 starts it and closeProgress stops
     * and hides it.
     */
    private ImageView iv_onlogin;
    private AnimationDrawable animationProgress;
    /**
     * rl_splash is visible until parseMsg step 1 swaps it for rl_normal; toMannualLogin uses its
     * visibility to tell whether the form is already on screen.
     */
    private RelativeLayout rl_splash;
    private RelativeLayout rl_normal;

    private LinearLayout ll_root; //父布局

    /**
     * Replaced each time a step is scheduled; earlier threads are not tracked or stopped.
     */
    private InitThread mInitThread;
    /**
     * True only between a skip press and the following entry or failure, so timeout and network
     * error handling know to fall back to skipEnter.
     */
    private boolean isSkip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"onCreate");
        // Runs before setContentView, and init_view must run before init_listener and init,
        // because both dereference the view fields it fills.
        disable_autofill();
        setContentView(R.layout.splash_screen);
        init_view();
        init_listener();
        init();
    }

    private void disable_autofill() { // android8.0以上，对登录框默认关闭保存密码和自动填充的功能
        if (Version.isOreo()) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    private void init_view() {
        cb_agree = findViewById(R.id.cb_agree);
        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);
        bt_skip = findViewById(R.id.bt_skip);
        bt_login = findViewById(R.id.bt_login);
        bt_signup = findViewById(R.id.bt_signup);
        tv_version = findViewById(R.id.tv_version);
        tv_reset_psw = findViewById(R.id.tv_reset_psw);

        iv_onlogin = findViewById(R.id.iv_onlogin);

        rl_splash = findViewById(R.id.rl_splash);
        rl_normal = findViewById(R.id.rl_normal);

        ll_root = findViewById(R.id.ll_root);
    }

    private void init_listener() {
        bt_login.setOnClickListener(this);
        bt_signup.setOnClickListener(this);
        tv_reset_psw.setOnClickListener(this);
        bt_skip.setOnClickListener(this);
        // Each toggle writes the remember flag straight to preferences, not only when a login
        // succeeds.
        cb_agree.setOnCheckedChangeListener((compoundButton, b) -> App.getApp().getSPUtils().put("isRemberCode", b, true));
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_login);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // A fresh screen starts on the login path, so failures show toasts rather than entering
        // without login.
        isSkip = false;

        tv_version.setTypeface(App.getApp().getTypeface());
        tv_version.setText(getString(R.string.app_version, BitmapUtil.getVersionName(this)));
        mHandler = new MyHandler(this);
        SPUtils spUtils = App.getApp().getSPUtils();
        cb_agree.setChecked(App.getApp().getSettings0("isRemberCode"));

        String account = spUtils.getString("account", null);
        String password = spUtils.getString("password", null);
        // With a saved account the password is restored only when remember is on; otherwise it is
        // cleared and focused. For example, account saved and remember off leaves the account
        // filled and the cursor in an empty password box.
        if (account != null && account.length() > 0) {
            et_account.setText(account);

            if (App.getApp().getSettings0("isRemberCode")) {
                et_password.setText(password);
            }else{
                et_password.setText("");
                et_password.requestFocus();
            }

        } else {
            et_account.setText("");
            et_account.requestFocus();

            // Without a saved account the account box gets focus, yet a saved password is still
            // restored if remember is on.
            if (App.getApp().getSettings0("isRemberCode")) {
                et_password.setText(password);
            }else{
                et_password.setText("");
            }
        }

        //注册软键盘显示/隐藏的监听，调整父布局的对齐方式
        SoftKeyBoardListener.setListener(
                this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {
                        // Keyboard visible aligns the form to the top; hidden recentres it
                        // vertically.
                        ll_root.setGravity(Gravity.TOP);
                    }

                    @Override
                    public void keyBoardHide(int height) {
                        ll_root.setGravity(Gravity.CENTER_VERTICAL);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause detached the handler, so it is reattached here before any new UDP reply can
        // arrive.
        if (udpReq != null) {
            udpReq.setHandler(mHandler);
        }
        // Buttons are re-enabled on every resume so that returning from register or recovery
        // leaves the form usable.
        bt_login.setEnabled(true);
        bt_skip.setEnabled(true);
        bt_signup.setEnabled(true);
        tv_reset_psw.setEnabled(true);
        // When the storage setting is on and the device is Android 6.0 or later, message 17 is
        // only sent from success_storage after the grant; in every other case start_login is
        // scheduled at once.
        if (App.getApp().getSettings0("ENABLE_WRITE_EXTERNAL_STORAGE")) {
            if (Version.isMarshmallow()) {// Android 6.0（23）
                PermissionGen.needPermission(this, 100,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        });
            } else {
                mHandler.sendEmptyMessage(17);
            }
        } else {
            mHandler.sendEmptyMessage(17);
        }
    }

    @PermissionSuccess(requestCode = 100)
    public void success_storage() {
        Log.e("permission", "STORAGE permission granted success");
        mHandler.sendEmptyMessage(17);
    }

    @PermissionFail(requestCode = 100)
    public void fail_storage() {
        Log.e("permission", "STORAGE permission granted is canceled");
        // Denying storage permission closes the screen without reaching the login flow.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results must be forwarded so PermissionGen can call the annotated success_storage or
        // fail_storage for request code 100.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        if (mHandler != null) {
            // Drops a pending start_login or timeout so neither fires while the screen is not in
            // front.
            mHandler.removeMessages(19);
            mHandler.removeMessages(17);
        }
        if (udpReq != null) {
            udpReq.setHandler(null);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Stops the splash animation and progress before the default back handling runs.
        closeProgress();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                String account = et_account.getText().toString();
                String pwd = et_password.getText().toString();
                // A network state of -1 is treated as offline: login is refused with a toast
                // before any validation.
                if(-1==App.getApp().getNetWorkState()){
                    ToastUtils.showShort(R.string.Please_check_your_network_connection);
                    break;
                }
                boolean account_ok = RegexUtils.isEmail(account);
                boolean password_ok = EspUtils.isPassword(pwd);
                // Both checks are done first so a single toast can name both faults; for example,
                // a malformed email with a valid password shows only the email message.
                if(!account_ok && !password_ok){
                    ToastUtils.showShort(R.string.Email_and_Password_is_incorrect);
                }else if(!account_ok){
                    ToastUtils.showShort(R.string.Email_is_incorrect);
                }else if(!password_ok){
                    ToastUtils.showShort(R.string.password_notify);
                }else {
                    // The outcome arrives later as handler messages 29, 19, 18 or 21; isSkip is
                    // cleared so a failure is reported instead of entering without login.
                    showProgress(R.string.loggin_dialog_text, null);
                    isSkip = false;
                    udpReq.getUdp().login(et_account.getText().toString(), et_password.getText().toString());
                }
                break;
            case R.id.bt_signup:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.bt_skip:
                // Offline, skip goes straight to step 2 through skipEnter. Online, message 33 runs
                // init_net with isSkip set, so a later timeout or network error also ends in
                // skipEnter.
                showProgress(R.string.catch_server_dialog_text, null);
                if (App.getApp().getNetWorkState() == -1) {
                    skipEnter();
                } else {
                    isSkip = true;
                    mHandler.sendEmptyMessage(33);
                }
                break;
            case R.id.tv_reset_psw:
                startActivity(new Intent(this, RecoveryActivity.class));
                break;
        }
    }

    /**
     * Steps come from InitThread through message 30: 1 reveals the login form, 2 enters
     * CenterActivity marked as not logged in, 3 enters it either logged in or, after a skip, not
     * logged in.
     */
    private void parseMsg(int step) {
        switch (step) {
            case 1:
                closeProgress();
                rl_splash.setVisibility(View.GONE);
                rl_normal.setVisibility(View.VISIBLE);
                // Focus goes to the first empty field, or to the login button when both are
                // filled.
                if(et_account.getText().toString().length()<=0){
                    et_account.requestFocus();
                }else{
                    if(et_password.getText().toString().length()<=0){
                        et_password.requestFocus();
                    }else{
                        bt_login.requestFocus();
                    }
                }
                break;
            case 2:
                // Step 2 stores isLogin as false and forces a refresh before handing over to
                // CenterActivity.
                App.getApp().getSPUtils().put("isLogin", false, true);
                App.getApp().setForceRefresh(true);
                startActivity(new Intent(this, CenterActivity.class));
                finishWork();
                finish();
                break;
            case 3:
                // After a skip nothing typed is saved; after a login the typed account and
                // password are cached and marked for auto login.
                if(isSkip){
                    App.getApp().getSPUtils().put("isLogin", false, true);
                }else{
                    cacheAccountInfo();
                }
                App.getApp().setForceRefresh(true);
                startActivity(new Intent(this, CenterActivity.class));
                finishWork();
                finish();
                break;
        }
    }

    /**
     * Runs App initialisation on a worker thread and then posts message 30 with msgType as arg1,
     * never earlier than delay milliseconds after it started.
     */
    public class InitThread extends Thread {
        private final int msgType;
        private final long delay;

        InitThread(int type, long delay) {
            this.msgType = type;
            this.delay = delay;
        }

        @Override
        public void run() {
            super.run();
            long time_0 = System.currentTimeMillis();

            // The existing note marks this as the likely slow call, which is why it runs off the
            // main thread.
            App.getApp().init(); //最大可能存在的一次耗时

            long time_1 = System.currentTimeMillis();

            Message mMessage = new Message();
            mMessage.what = 30;
            mMessage.arg1 = msgType;

            // The elapsed init time is subtracted from the delay. For example, with delay 2000 and
            // init taking 500 ms, the message is posted 1500 ms later; with delay 10 and init
            // taking 50 ms, it is posted at once.
            long d_time = time_1 - time_0;
            if (d_time >= delay) {
                mHandler.sendMessage(mMessage);
            } else {
                if (delay > 0) {
                    mHandler.sendMessageDelayed(mMessage,this.delay - d_time);
                } else {
                    mHandler.sendMessage(mMessage);
                }
            }
        }
    }

    /**
     * Static with a weak reference, so queued or delayed messages do not hold the activity; once
     * the activity has been collected, every message is dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<SplashScreen> mActivity;

        MyHandler(SplashScreen activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashScreen theActivity = mActivity.get();
            if (theActivity != null) {
                switch (msg.what) {
                    case 29://UDP请求返回
                        udpEcho result = null;
                        try {
                            // A missing or non-udpEcho payload leaves result null, and the message
                            // is then ignored.
                            result = (udpEcho) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (result != null) {
                            // The low byte is the request index and the next byte a minor index;
                            // for example, 0x032B gives index 0x2B and minor 0x03.
                            int tmp_index = result.getIndex().intValue();
                            int index = tmp_index & 0xff;
                            int minor_index = (tmp_index & 0xff00) >> 8;
                            minor_index&=0xff;
                            long code = result.getCode();
                            // Codes above 300 or below 0 count as failure: progress is closed and
                            // the failure is only logged, with no toast.
                            if (code > 300 || code < 0) {
                                theActivity.closeProgress();
                                if (index == 0x27) {
                                    Log.e(TAG, "NET 创建失败!");
                                } else if (index == 0x2b) {
                                    Log.e(TAG, "SESSION 创建失败!");
                                } else {
                                    Log.e(TAG, "UDP ERROR( index = " + index + ") code = " + result.getCode());
                                }
                            } else {
                                // Code 34 invalidates all sessions and starts creating them again
                                // from index 0, whatever the index of the reply.
                                if(code==34){
                                    theActivity.invalidAllSession();
                                    theActivity.createSessions(0);
                                }else{
                                    // Only session replies (0x2b) and net replies (0x27) are acted
                                    // on; successful replies with any other index are ignored.
                                    if (index == 0x2b) {
                                        theActivity.success_session(result.getSession(), minor_index);
                                    } else if (index == 0x27) {
                                        theActivity.afterCreateNet(result.getNet());
                                    }
                                }


                            }
                        }
                        break;
                    case 19://请求超时
                        theActivity.closeProgress();
                        // On a skip attempt a timeout enters without login. Otherwise the toast
                        // appears only if the form is already visible; if the splash still shows,
                        // toMannualLogin schedules the form instead.
                        if(theActivity.isSkip){
                            theActivity.skipEnter();
                        }else{
                            if (theActivity.toMannualLogin()) {
                                 ToastUtils.showShort(R.string.netTimeout);
                            }
                        }
                        break;
                    case 18://网络错误
                        theActivity.closeProgress();
                        if(theActivity.isSkip){
                            theActivity.skipEnter();
                        }else{
                            if (theActivity.toMannualLogin()) {
                                ToastUtils.showShort(R.string.netError);
                            }
                        }
                        break;
                    case 21://登录失败
                        String local_error_info = (String) msg.obj;
                        int error_code = msg.arg1;

                        theActivity.closeProgress();
                        // Status 401 replaces the server text with the local wrong-credentials
                        // message; an empty or null text falls back to the generic login failure
                        // toast.
                        if(error_code==401){
                            local_error_info = theActivity.getString(R.string.Email_or_Password_is_incorrect);
                        }
                        if(theActivity.toMannualLogin()) {
                            if (local_error_info != null&&local_error_info.length()>0) {
                                ToastUtils.showShort(local_error_info);
                            } else {
                                ToastUtils.showShort(R.string.login_fail);
                            }
                        }
                        break;
                    case 20://获取用户信息
                        // Message 20 only asks the server for user info; the answer is handled
                        // elsewhere.
                        theActivity.udpReq.getUdp().getUserInfo();
                        break;
                    case 30://初始化完成
                        // arg1 carries the InitThread step code for parseMsg.
                        theActivity.parseMsg(msg.arg1);
                        break;
                    case 32:
                    // Messages 32 and 33 both start the UDP and net setup.
                    case 33:
                        theActivity.init_net();
                        break;
                    case 88:
                        theActivity.showExitDialog();
                        break;
                    case 52:
                        theActivity.toMannualLogin();
                        break;
                    case 17://延时启动
                        theActivity.start_login();
                        break;
                }
            }
        }
    }

    /**
     * Returns false and schedules step 1 after at least two seconds when the splash is still
     * shown, so callers skip their toast; returns true once the form is visible.
     */
    private boolean toMannualLogin(){
        if(rl_splash.isShown()) {
            mInitThread = new InitThread(1, 2000);
            mInitThread.start();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Saves what is in the fields rather than the values used for an auto login, and sets
     * isAutoLogin so the next start_login tries to log in on its own.
     */
    private void cacheAccountInfo() {
        SPUtils spUtils = App.getApp().getSPUtils();
        spUtils.put("account", et_account.getText().toString(), true);
        spUtils.put("password", et_password.getText().toString(), true);
        spUtils.put("isRemberCode", cb_agree.isChecked(), true);

        spUtils.put("isAutoLogin", true, true);
        spUtils.put("isLogin", true, true);
    }

    //开始创建和net相关的东西
    private void init_net() {
        // Passing the handler makes UDP replies arrive as message 29.
        udpReq.startUDP(mHandler);
        Log.d(TAG, "UDP 创建成功!");

        // A net of 0 means none has been created yet, so one is requested; otherwise the code goes
        // straight to step 3.
        if (0==udpReq.getNet()) { // 如果还没有创建NET的话
            createNet net = new createNet();
            net.setNet_port(9528L);
            // The net id is this fixed prefix followed by the device MAC with its colons removed;
            // for example, "aa:bb:cc:dd:ee:ff" appends "aabbccddeeff".
            String NID = "01010000000000000000";
            String mac = WifiSupport.getMacAddress(this);
            NID += mac.replace(":", "");
            net.setNet_id(NID);
            net.setNet_key(App.getApp().getCurrentKeyCode());

            net.setServer_host(udpReq.getUdp().getServer_host());
            net.setServer_port(9527);
            net.setServer_id(udpReq.getUdp().getServer_id());
            // The reply comes back as message 29 with index 0x27, which leads to afterCreateNet.
            udpReq.createNet(net);
        } else { // 若已经创建NET的话
            // The net already exists, so step 3 follows almost at once after App init.
            mInitThread = new InitThread(3, 10);
            mInitThread.start();
        }
    }

    /**
     * Stores the new net on udpReq before step 3, so a later init_net takes the already-created
     * branch.
     */
    private void afterCreateNet(long net) {
        Log.i(TAG, "NET(" + net + ") 创建成功!");
        udpReq.setNet(net);
        mInitThread = new InitThread(3, 10);
        mInitThread.start();
    }

    /**
     * Step 2 enters without login after App init, with only a 10 ms floor.
     */
    private void skipEnter() {
        mInitThread = new InitThread(2, 10);
        mInitThread.start();
    }

    /**
     * Detaching the listeners stops further clicks or preference writes while the activity is
     * finishing.
     */
    private void finishWork() {
        bt_login.setOnClickListener(null);
        bt_signup.setOnClickListener(null);
        tv_reset_psw.setOnClickListener(null);
        bt_skip.setOnClickListener(null);
        cb_agree.setOnCheckedChangeListener(null);
        closeProgress();
    }

    private void start_login(){
        // With the isToTable extra the form is shown at once: no splash animation, no auto login
        // and no InitThread.
        boolean isToTable = getIntent().getBooleanExtra("isToTable", false);
        if (isToTable) {
            rl_splash.setVisibility(View.GONE);
            rl_normal.setVisibility(View.VISIBLE);
        }else {
            SPUtils spUtils = App.getApp().getSPUtils();
            showProcess0();
            // Auto login needs a network, the isAutoLogin setting and a saved account and password
            // that both pass validation; failing any of these leaves the splash up for at least
            // two seconds before the form.
            if(-1!=App.getApp().getNetWorkState()&&App.getApp().getSettings0("isAutoLogin")) {
                String account = spUtils.getString("account", null);
                String password = spUtils.getString("password", null);
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    boolean account_ok = RegexUtils.isEmail(account);
                    boolean password_ok = EspUtils.isPassword(password);
                    if (account_ok && password_ok) {
                        isSkip = false;
                        // Returning skips the InitThread; a login reply or failure message decides
                        // what happens next, and on failure toMannualLogin reveals the form.
                        udpReq.getUdp().login(account, password);
                        return;
                    }
                }
            }
            mInitThread = new InitThread(1, 2000);
            mInitThread.start();
        }
    }

    private void closeProgress() {
        hideProgress();
        if(iv_onlogin!=null) {
            // The drawable is read again on each call, so it also stops the animation set by
            // showProcess0.
            animationProgress = (AnimationDrawable) iv_onlogin.getDrawable();
            animationProgress.stop();
            iv_onlogin.setVisibility(View.INVISIBLE);
        }
    }

    private void showProcess0(){
        // The animation is only started when the image is not already shown, so repeated calls do
        // not restart it.
        if (iv_onlogin!=null&&!iv_onlogin.isShown()) {
            iv_onlogin.setImageResource(R.drawable.animation_progress);
            iv_onlogin.setVisibility(View.VISIBLE);
            animationProgress = (AnimationDrawable) iv_onlogin.getDrawable();
            animationProgress.start();
        }
    }
}
