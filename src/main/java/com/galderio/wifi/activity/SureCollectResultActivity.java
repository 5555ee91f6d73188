/*
 * Displays a fixed light map passed in by the caller and, on save, sends its computed layouts to
 * the device; the map is written to file only after the device confirms the last layout. A worker
 * thread computes a layout array for each direction and posts each one as a PROCESS_SENDLAYOUT
 * message to MyHandler, which forwards it to udpReq on the main thread. MyHandler is registered
 * with udpReq only between onResume and onPause, so device replies reach it only while the
 * activity is in front. The save and cancel paths end with RESULT_OK or RESULT_CANCELED, and both
 * hide the progress dialog.
 */
package com.galderio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.wifi.data.LightMap;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.GloveBox;
import com.galderio.wifi.utils.SchemaManager;
import com.galderio.wifi.widget.SchemaView;

import java.lang.ref.WeakReference;

/**
 * 灯组按摆放的顺序排序后的界面
 */

public class SureCollectResultActivity extends BaseActivity {
    private static final String TAG = SureCollectResultActivity.class.getSimpleName();
    /**
     * Created at the end of init, during onCreate, so it already exists when onResume registers it
     * with udpReq.
     */
    private MyHandler mHandler;
    private Button btn_save;
    private Button btn_cancel;
    private SchemaView sv_schemaview;
    /**
     * Required extra "lightMap" from the launching intent; init dereferences it with no null
     * check, so the caller must always supply it.
     */
    private LightMap lightMap;
    /**
     * Private message code shared only by calculateThread.sendResult and MyHandler.
     */
    private static final int PROCESS_SENDLAYOUT = 2004;

    private void init_view() {
        btn_save = findViewById(R.id.btn_save);
        btn_cancel = findViewById(R.id.btn_cancel);
        sv_schemaview = findViewById(R.id.sv_schemaview);
    }

    private void init_listener() {
        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.custom_mapping_result);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The schema view only displays the result here; the user cannot edit the arrangement on
        // this screen.
        sv_schemaview.editable(false);
        lightMap = (LightMap) getIntent().getSerializableExtra("lightMap");
        Log.e(TAG, "lightMap size() = " + lightMap.amount());
        SchemaManager manager = new SchemaManager(0, lightMap, udpReq.getLightsNumber());
        sv_schemaview.setSchemaManager(manager);
        // The handler is built on the main thread, so sendResult's messages run sendCmd on the
        // main thread even though they are posted from calculateThread.
        mHandler = new MyHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_result);
        init_view();
        init_listener();
        // Order matters: init_view fills the fields that init_listener and init dereference.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (udpReq != null)
            udpReq.setHandler(mHandler);
    }

    @Override
    protected void onPause() {
        if (mHandler != null)
            mHandler.removeMessages(19);
        if (udpReq != null)
            udpReq.setHandler(null);
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // The progress dialog stays up until save_result or cancel_result hides it, so it
                // ends only when the final reply arrives or the flow is cancelled.
                showProgress(R.string.note_wifi_download0, -1);
                // Layout computation runs off the main thread; each finished array is handed back
                // through mHandler, never sent from this thread.
                new calculateThread().start();
                break;
            case R.id.btn_cancel:
                cancel_result();
                break;
        }
    }

    /**
     * Sends the direction tags in a fixed order: 0 (angle 180), then 1 (angle 45), then 3 for the
     * arc when the setting is on. MyHandler treats the reply for the last of these as the signal
     * to save.
     */
    class calculateThread extends Thread{
        @Override
        public void run() {
            super.run();
            int[] layouts = getParallelLineLays(lightMap, 180, udpReq.getLightsNumber());
            int realLayouts = LightMap.getRealLaysNumber(layouts);
            Log.e(TAG, "CMD_LAYOUT_BUTTOM_TO_TOP real layouts number: " + realLayouts);

            sendResult(0, realLayouts, layouts);

            layouts = getParallelLineLays(lightMap, 45, udpReq.getLightsNumber());
            realLayouts = LightMap.getRealLaysNumber(layouts);
            Log.e(TAG, "CMD_LAYOUT_BUTTOM_RIGHT_TO_TOP_LEFT real layouts number: " + realLayouts);

            sendResult(1, realLayouts, layouts);

            // MyHandler reads the same setting to decide whether direction 1 or direction 3
            // completes the flow.
            if (App.getApp().getSettings0("ENABLE_CUSTOMS_ARC_LAYOUTS")) {
                layouts = getArcLaysLights(lightMap, udpReq.getLightsNumber());
                realLayouts = LightMap.getRealLaysNumber(layouts);
                Log.e(TAG, "Arc real layouts number: " + realLayouts);

                sendResult(3, realLayouts, layouts);
            }
        }
        /**
         * The bundle keys "layouts", "direction" and "realLays" must match the ones read in
         * sendCmd.
         */
        private void sendResult(int direction, int realLays, int[] layouts) {
            Message msg = new Message();
            msg.what = PROCESS_SENDLAYOUT;
            Bundle bundle = new Bundle();
            bundle.putIntArray("layouts", layouts);
            bundle.putInt("direction", direction);
            bundle.putInt("realLays", realLays);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * A message with no data bundle is ignored; otherwise its three values are passed unchanged,
     * together with the current device info.
     */
    private void sendCmd(Bundle bundle) {
        if (bundle != null) {
            int direction = bundle.getInt("direction");
            int realLays = bundle.getInt("realLays");
            int[] layouts = bundle.getIntArray("layouts");
            udpReq.treeSendLayoutAfterPhote(direction, realLays, layouts, udpReq.getmDeviceInfo());
        }
    }


    private void cancel_result() {
        setResult(RESULT_CANCELED, new Intent());
        hideProgress();
        finish();
    }
    /**
     * Persists the map under a file name derived from the device id before finishing, so the saved
     * mapping is tied to that device.
     */
    private void save_result() {
        lightMap.saveToFile(GloveBox.getMapFileName(this, udpReq.getDevice_id()));
        setResult(RESULT_OK, new Intent());
        hideProgress();
        finish();
    }

    /**
     * Both helpers pass the same constant 30 to the map's computation and to reAllocResult.
     */
    private int[] getParallelLineLays(LightMap lightMap, float angle, int lightsNumber) {
        return LightMap.reAllocResult(lightMap.getParallelLineLays(angle, 30, lightsNumber), 30);
    }

    private int[] getArcLaysLights(LightMap lightMap, int lightsNumber) {
        return LightMap.reAllocResult(lightMap.getArcLaysLights(30, lightsNumber), 30);
    }

    /**
     * 返回
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button cancels the result but still falls through to the superclass handling.
        if (id == android.R.id.home) {
            cancel_result();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        cancel_result();
        super.onBackPressed();
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<SureCollectResultActivity> mActivity;

        MyHandler(SureCollectResultActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SureCollectResultActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case PROCESS_SENDLAYOUT:
                        activity.sendCmd(msg.getData());
                        break;
                    case 95:
                        activity.cancel_result();
                        break;
                    case 18:
                        ToastUtils.showShort(R.string.netError);
                        break;
                    case 19:
                        ToastUtils.showShort(R.string.netTimeout);
                        break;
                    case 88:
                        activity.showExitDialog();
                        break;
                    case 29:// 收到服务放过来的命令回复
                        int cmd;
                        int direction;
                        udpEcho echo = null;
                        try {
                            // If obj is not a udpEcho, the ClassCastException is caught, echo
                            // stays null and the message is ignored.
                            echo = (udpEcho) msg.obj;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (echo != null) {
                            int index = echo.getIndex().intValue();
                            // The index packs the command in its low byte and the direction in the
                            // next byte; for example index 0x013B gives cmd 0x3B (59) and
                            // direction 1.
                            cmd = index & 0xFF;
                            direction = ((index & 0xFF00) >> 8) & 0xFF;
                            long errCode = echo.getCode();
                            // Negative codes and codes above 300 end handling here. Code -8 is
                            // skipped without a log entry; every other such code is logged and
                            // returns.
                            if (errCode > 300 || errCode < 0) { // 服务器返回错误
                                if (errCode != -8) {
                                    Log.e(TAG, "errCode = " + errCode);
                                    return;
                                }
                            } else {
                                if (errCode == 34) { // session 失效，需要重新建立
                                    activity.invalidAllSession();
                                    activity.createSessions(0);
                                } else {
                                    if (cmd == 43) { // 更新session缓存
                                        activity.success_session(echo.getSession(), direction);
                                    }

                                    /**
                                     * 发送控制命令的回复消息
                                     */
                                    if (cmd == 59) { // layout信息发送的回复
                                        // arg1 0 takes the success path. Any other value is passed
                                        // to EspUtils.commonHandlerprinf, and in that case no save
                                        // happens.
                                        if (msg.arg1 == 0) {
                                            Log.d(TAG, "拍照后layout信息发送的回复 cmd direction = " + direction);
                                            String payload = echo.getPayload();
                                            if (payload != null) {
                                                // Only a non-null payload that decodes to at least
                                                // one byte can lead to save_result.
                                                byte[] cmdPayload = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                if (cmdPayload != null && cmdPayload.length > 0) {
                                                    if (direction == 0) {
                                                        Log.d(TAG, "Receive Constant.CMD_LAYOUT_BUTTOM_TO_TOP echo");
                                                    }
                                                    // With the arc setting off, the reply for direction
                                                    // 1 saves and finishes. With it on, direction 1 is
                                                    // only logged and the reply for direction 3 saves. A
                                                    // reply for direction 0 never finishes the screen.
                                                    if (!App.getApp().getSettings0("ENABLE_CUSTOMS_ARC_LAYOUTS")) {
                                                        if (direction == 1) {
                                                            Log.d(TAG, "Receive Constant.CMD_LAYOUT_BUTTOM_RIGHT_TO_TOP_LEFT echo");
                                                            activity.save_result();
                                                        }
                                                    } else {
                                                        if (direction == 1) {
                                                            Log.d(TAG, "Receive Constant.CMD_LAYOUT_BUTTOM_RIGHT_TO_TOP_LEFT echo");
                                                        }
                                                        if (direction == 3) {
                                                            Log.d(TAG, "Receive Constant.CMD_LAYOUT_ARC_LEFT_TO_RIGHT echo");
                                                            activity.save_result();
                                                        }
                                                    }
                                                    Log.d(TAG, "拍照后layout信息发送的回复:" + ByteUtil.toHexString(cmdPayload));
                                                }
                                            }
                                        } else {
                                            EspUtils.commonHandlerprinf(msg, TAG, "拍照后layout信息发送", echo.getPayload());
                                        }
                                    } else {
                                        if (200L != echo.getCode())
                                            Log.d(TAG, "Received index = " + cmd + ", code = " + echo.getCode());
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    }
}
