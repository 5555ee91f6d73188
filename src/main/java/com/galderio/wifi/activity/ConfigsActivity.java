/*
 * Screen for one of three light-layout configurations, chosen by the "index" extra (0, 1 or 3).
 * The user sets a layout count and, for config 1 only, an angle. init() reads these values back
 * from per-config keys in shared preferences into the seek bars, and btn_save or bt_restore writes
 * them before closing. The test button turns a photo-derived LightMap into per-light layout
 * numbers and sends them through udpReq. The reply reaches MyHandler, which switches the tree to
 * the matching mode when the device echoes the same direction.
 */
package com.galderio.wifi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.wifi.data.LightMap;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.utils.EspUtils;

import java.lang.ref.WeakReference;

public class ConfigsActivity extends BaseActivity {
    private static final String TAG = ConfigsActivity.class.getSimpleName();
    /**
     * Seek bar progress is an offset from this value, so layout count = progress + 20. Progress 0
     * means 20 layouts and progress 10 means 30.
     */
    private static final int MIN_LAYOUTS = 20;
    private SeekBar sb_angle, sb_layouts;//重新制作灯组时的参数
    private TextView tv_result1, tv_result2;//重新制作灯组时的信息显示
    private Button bt_test, btn_save, bt_restore;
    /**
     * Every switch below handles only 0, 1 and 3, so any other value leaves the title, guide text
     * and stored keys untouched.
     */
    private int index = 0;//标识哪个config{0, 1, 3}
    /**
     * May be null, in which case getArcLaysLights and getParallelLineLays return null instead of
     * computing anything.
     */
    private LightMap mLightMap; //拍照获取的灯组信息
    /**
     * Created in init(). onResume hands it to udpReq so that replies are delivered to MyHandler.
     */
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_config);

        // Order matters: init_view reads the index extra and finds the views that init_listener
        // and init then use.
        init_view();
        init_listener();
        init();
    }

    private void init_view() {
        if (getIntent() != null) {
            // Falls back to config 0 when the extra is absent.
            index = getIntent().getIntExtra("index", 0);
        }
        sb_angle = findViewById(R.id.sb_angle);
        sb_layouts = findViewById(R.id.sb_layouts);
        tv_result1 = findViewById(R.id.tv_result1);
        tv_result2 = findViewById(R.id.tv_result2);
        TextView tv_guide = findViewById(R.id.tv_guide);
        bt_restore = findViewById(R.id.bt_restore);
        btn_save = findViewById(R.id.btn_save);
        bt_test = findViewById(R.id.bt_test);
        LinearLayout ll_options = findViewById(R.id.ll_options);

        Toolbar toolbar = findViewById(R.id.toolbar);
        switch (index) {
            case 0:
                toolbar.setTitle(R.string.tab_config1);
                tv_guide.setText(R.string.hint_config1);
                // Only config 1 shows ll_options, which matches the fact that only config 1 stores
                // an angle.
                ll_options.setVisibility(View.GONE);
                break;
            case 1:
                toolbar.setTitle(R.string.tab_config2);
                tv_guide.setText(R.string.hint_config2);
                ll_options.setVisibility(View.VISIBLE);
                break;
            case 3:
                toolbar.setTitle(R.string.tab_config3);
                tv_guide.setText(R.string.hint_config3);
                ll_options.setVisibility(View.GONE);
                break;
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void init_listener() {
        bt_restore.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        bt_test.setOnClickListener(this);

        sb_layouts.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the layout count rather than the raw progress, so progress 7 displays 27.
                tv_result1.setText(String.valueOf(progress + MIN_LAYOUTS));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_angle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The angle is shown and stored as the raw progress, with no offset.
                tv_result2.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void init() {
        mHandler = new MyHandler(this);
        // The map file name comes from the launching intent, and the loaded map is the only input
        // to the test button's layout calculation.
        mLightMap = LightMap.loadFromFile(getIntent().getStringExtra("mapFileName"));

        SPUtils sp = App.getApp().getSPUtils();
        int nLayouts = MIN_LAYOUTS;
        switch (index) {
            case 0:
                // These defaults must match the ones written by bt_restore. The config3 default of
                // 12 is below MIN_LAYOUTS, so its progress would be -8. SeekBar clamps that to its
                // minimum, and tv_result1 shows the count the clamped progress gives.
                nLayouts = sp.getInt("config1", 30);
                break;
            case 1:
                nLayouts = sp.getInt("config2", 30);
                int nAngle = sp.getInt("config2_angle", 45);
                sb_angle.setProgress(nAngle);
                tv_result2.setText(String.valueOf(nAngle));
                break;
            case 3:
                nLayouts = sp.getInt("config3", 12);
                break;
        }
        // Converts the stored count back to progress, so 30 gives 10.
        sb_layouts.setProgress(nLayouts - MIN_LAYOUTS);
        // Reads the progress back instead of using nLayouts, so the label matches whatever value
        // the bar actually accepted.
        tv_result1.setText(String.valueOf(sb_layouts.getProgress() + MIN_LAYOUTS));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches the handler each time the screen comes to the front, so replies that arrive
        // while it is visible reach MyHandler.
        if (udpReq != null) {
            udpReq.setHandler(mHandler);
        }
    }

    @Override
    protected void onPause() {
        if (mHandler != null) {
            // Drops any pending timeout message (19), so no timeout toast appears after the screen
            // has been left.
            mHandler.removeMessages(19);
        }
        if (udpReq != null) {
            // Detaches the handler so replies stop reaching it while the screen is paused.
            udpReq.setHandler(null);
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                // The up arrow closes the screen without saving.
                finish();
            }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins the values with commas and starts a new line before every 43rd value. For 45 values
     * this gives a leading newline, values 0 to 42, and then a line with values 43 and 44. A null
     * array gives an empty string.
     */
    private String getLaysString(int[] result) { //转换成可读的打印信息
        if (result == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            if (i % 43 == 0) {
                sb.append("\n");
            }
            sb.append(result[i]);
        }
        return sb.toString();
    }

    /**
     * 根据拍照信息生成配置信息
     * @param nLays   灯组数
     * @param nLights 灯的数目
     * @return int[] 拍照计算出的灯的位置
     */
    private int[] getArcLaysLights(int nLays, int nLights) {
        if (mLightMap == null) {
            return null;
        }
        // The map computes a boxed per-light result, and reAllocResult turns it into the int array
        // for nLays layouts.
        Integer[] result = mLightMap.getArcLaysLights(nLays, nLights);
        return LightMap.reAllocResult(result, nLays);
    }

    /**
     * Works like getArcLaysLights but uses the parallel-line split with offset fOffset. onClick
     * passes 180 for config 0 and the angle bar value for config 1. Returns null when there is no
     * map.
     */
    private int[] getParallelLineLays(float fOffset, int nLays, int nLights) {
        if (mLightMap == null) {
            return null;
        }
        Integer[] result = mLightMap.getParallelLineLays(fOffset, nLays, nLights);
        return LightMap.reAllocResult(result, nLays);
    }

    @Override
    public void onClick(View v) {
        // Computed once for all buttons from the current progress; btn_save recomputes the same
        // value inline.
        int nLayouts = sb_layouts.getProgress() + MIN_LAYOUTS;
        switch (v.getId()) {
            case R.id.btn_save: {
                SPUtils sp = App.getApp().getSPUtils();
                switch (index) {
                    case 0:
                        sp.put("config1", sb_layouts.getProgress() + MIN_LAYOUTS);
                        break;
                    case 1:
                        sp.put("config2", sb_layouts.getProgress() + MIN_LAYOUTS);
                        sp.put("config2_angle", sb_angle.getProgress());
                        break;
                    case 3:
                        sp.put("config3", sb_layouts.getProgress() + MIN_LAYOUTS);
                        break;
                }
                // Saving closes the screen at once and sends no device command.
                finish();
                break;
            }
            case R.id.bt_restore: {
                SPUtils sp = App.getApp().getSPUtils();
                switch (index) {
                    case 0:
                        // Restore only rewrites the stored defaults and closes; the seek bars are
                        // not reset because the screen finishes.
                        sp.put("config1", 30);
                        break;
                    case 1:
                        sp.put("config2", 30);
                        sp.put("config2_angle", 45);
                        break;
                    case 3:
                        sp.put("config3", 12);
                        break;
                }

                finish();
                break;
            }
            case R.id.bt_test: {
                int[] result = null;
                switch (index) {
                    case 0:
                        // Config 0 uses a fixed offset of 180 instead of the angle bar, which is
                        // hidden for it.
                        result = getParallelLineLays(180, nLayouts, udpReq.getLightsNumber());
                        Log.e(TAG, "CMD_LAYOUT_BUTTOM_TO_TOP layouts info(" + nLayouts + "): " + getLaysString(result));
                        // The count sent to the device is the one getRealLaysNumber derives from
                        // result, not nLayouts.
                        int nNumber = LightMap.getRealLaysNumber(result);
                        ToastUtils.showLong("Real Layout number = " + nNumber);
                        // index is passed as the direction. MyHandler reads the reply's direction
                        // from the high byte of its index and calls setTreeToMode when that
                        // matches the first payload byte.
                        udpReq.treeSendLayoutAfterPhote(index, nNumber, result, udpReq.getmDeviceInfo());
                        break;
                    case 1:
                        result = getParallelLineLays(sb_angle.getProgress(), nLayouts, udpReq.getLightsNumber());
                        Log.e(TAG, "CMD_LAYOUT_BUTTOM_RIGHT_TO_TOP_LEFT layouts info(" + nLayouts + "): " + getLaysString(result));
                        nNumber = LightMap.getRealLaysNumber(result);
                        ToastUtils.showLong("Real Layout number = " + nNumber);
                        udpReq.treeSendLayoutAfterPhote(index, nNumber, result, udpReq.getmDeviceInfo());
                        break;
                    case 3:
                        // Config 3 uses the arc split instead of parallel lines.
                        result = getArcLaysLights(nLayouts, udpReq.getLightsNumber());
                        Log.e(TAG, "Arc layouts info(" + nLayouts + "): " + getLaysString(result));
                        nNumber = LightMap.getRealLaysNumber(result);
                        ToastUtils.showLong("Real Layout number = " + nNumber);
                        udpReq.treeSendLayoutAfterPhote(index, nNumber, result, udpReq.getmDeviceInfo());
                        break;
                }
                break;
            }
        }
    }

    /**
     * Each direction maps to its own first treeSetMode argument (11, 12 or 13) with the same
     * remaining arguments. Any other direction sends nothing.
     */
    private void setTreeToMode(int direction) {
        switch (direction) {
            case 0:
                udpReq.treeSetMode(11, 2, 2, 5, 0, false);
                break;
            case 1:
                udpReq.treeSetMode(12, 2, 2, 5, 0, false);
                break;
            case 3:
                udpReq.treeSetMode(13, 2, 2, 5, 0, false);
                break;
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished screen alive. Messages
     * that arrive after the activity has been collected are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<ConfigsActivity> mActivity;

        MyHandler(ConfigsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfigsActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 88://收到退出登录的命令
                        activity.showExitDialog();
                        break;
                    case 18://网络错误
                        // The network error toast is shown only while the isLogin setting is on.
                        if (App.getApp().getSettings0("isLogin")) {
                            ToastUtils.showShort(R.string.netError);
                        }
                        break;
                    case 19://网络超时
                        ToastUtils.showShort(R.string.netTimeout);
                        break;
                    case 29://udp回复收到
                        udpEcho echo = null;
                        try {
                            // If the message carries another object type, the cast throws; the
                            // exception is printed, echo stays null, and handling ends.
                            echo = (udpEcho) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (echo == null) {
                            break;
                        }
                        int tindex = echo.getIndex().intValue();
                        // The low byte of the echoed index is the command and the high byte its
                        // argument. For example, index 0x013B gives command 59 with argument 1.
                        int index0 = tindex & 0xff;
                        int index1 = (tindex >> 8) & 0xff;
                        long code = echo.getCode();
                        // Codes above 300 or below 0 count as failures. They are logged (except
                        // -8), and return leaves handleMessage entirely instead of breaking out of
                        // the switch.
                        if (code > 300 || code < 0) {
                            if (code != -8) {
                                Log.e(TAG, "errCode = " + code);
                            }
                            switch (index0) {
                                case 43:
                                    Log.e(TAG, "SESSION 创建失败!");
                                    break;
                            }
                            return;
                        }
                        // This check comes before the command switch, so any command answered with
                        // code 34 triggers session recreation, not only session creation.
                        if (code == 34) { //session失效，重新创建
                            activity.invalidAllSession();
                            activity.createSessions(0);
                            break;
                        }
                        switch (index0) {
                            case 43: {
                                // index1, taken from the high byte of the index, is passed along
                                // with the returned session.
                                activity.success_session(echo.getSession(), index1);
                                break;
                            }
                            case 59: {//向WiFi设备发送灯组布局信息(拍照后)
                                // Only replies with arg1 of 0 are decoded; all others are logged
                                // through EspUtils.commonHandlerprinf.
                                if (msg.arg1 == 0) {
                                    // Equal to index1. For example, index 0x033B gives direction
                                    // 3.
                                    int direction = (tindex & 0xff00) >> 8;
                                    Log.d(TAG, "拍照后layout信息发送的回复 cmd direction = " + direction);
                                    String sR = echo.getPayload();
                                    if (sR != null) {
                                        byte[] data0 = Base64.decode(sR.getBytes(), Base64.NO_WRAP);
                                        if (data0 != null && data0.length > 0) {
                                            // The tree is switched only when the first payload
                                            // byte equals the direction; otherwise the reply is
                                            // just logged.
                                            if (direction == data0[0]) {
                                                activity.setTreeToMode(direction);
                                            }
                                            Log.d(TAG, "拍照后layout信息发送的回复:" + ByteUtil.toHexString(data0));
                                        }
                                    }
                                } else {
                                    EspUtils.commonHandlerprinf(msg, TAG, "拍照后layout信息发送", echo.getPayload());
                                }
                                // The progress indicator is hidden on both branches.
                                activity.hideProgress();
                                break;
                            }

                            case 56: {//WiFi设备模式基本参数设置
                                if (msg.arg1 == 0) {
                                    String sR = echo.getPayload();
                                    if (sR != null) {
                                        byte[] data0 = Base64.decode(sR.getBytes(), Base64.NO_WRAP);
                                        if (data0 != null && data0.length > 0) {
                                            Log.d(TAG, "WiFi设备模式基本参数设置的回复:" + ByteUtil.toHexString(data0));
                                        }
                                    }
                                } else {
                                    EspUtils.commonHandlerprinf(msg, TAG, "WiFi设备模式基本参数设置", echo.getPayload());
                                }
                                activity.hideProgress();
                                break;
                            }
                            default:
                                // Other commands are only logged, and only when the code is not
                                // 200.
                                if (200 != echo.getCode()) {
                                    Log.d(TAG, "Received index = " + index0 + ", code = " +
                                            echo.getCode());
                                }
                                break;
                        }
                        break;
                }
            }
        }
    }
}
