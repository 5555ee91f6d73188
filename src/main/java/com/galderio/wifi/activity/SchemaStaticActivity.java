/*
 * Runs a screen for viewing and painting a static custom light schema for one group of a device,
 * and streams the painted colours to the device over udpReq. A touch on the schema view starts a
 * Timer whose task posts message 57 to MyHandler, and on the main thread set_color asks
 * SchemaManager for a colour frame and sends it. The flags isEnter and isChanged record what was
 * sent, and they decide which command is sent on save, back or home. MyHandler also handles the
 * UDP replies, but only while the activity is between onResume and onPause.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.onTouchListener;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.GloveBox;
import com.galderio.wifi.utils.SchemaManager;
import com.galderio.wifi.widget.ColorPickerBar;
import com.galderio.wifi.widget.SchemaView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SchemaStaticActivity extends BaseActivity {

    private final static String TAG = SchemaStaticActivity.class.getSimpleName();
    private ImageView iv_save;
    private SchemaView sv_schemaview;
    private TextView tv_wide, tv_thin, tv_twinkle, tv_erase;
    private ImageButton btn_layouts;
    private ColorPickerBar cv_colorselector;

    /**
     * Holds the schema being played and edited; init creates it, and it must exist before
     * sendColor can send anything.
     */
    private SchemaManager scmManager;
    private String schemaFileName,mapFileName;
    private int schema_group;

    /**
     * Sequence number sent with each frame; set to 0 on each touch down and advanced by sendColor.
     */
    private int timerIndex;
    private MyHandler mHandler;
    /**
     * isEditing picks what the save button does; isChanged is true once a frame has been sent
     * since the last save; isEnter decides whether the screen returns RESULT_OK.
     */
    private boolean isEditing = false;
    private boolean isChanged = false, isEnter = false;

    private Timer timer;
    private TimerTasks task;

    private void init_view() {
        iv_save = findViewById(R.id.iv_save);
        sv_schemaview = findViewById(R.id.sv_schemaview);
        tv_wide = findViewById(R.id.tv_wide);
        tv_thin = findViewById(R.id.tv_thin);
        tv_twinkle = findViewById(R.id.tv_twinkle);
        tv_erase = findViewById(R.id.tv_erase);

        btn_layouts = findViewById(R.id.btn_layouts);
        cv_colorselector = findViewById(R.id.cv_colorselector);
    }

    private void init_listener() {

        // Painting drives the streaming: touch down starts periodic sends, and touch up stops them
        // and posts one last send so the final stroke reaches the device.
        sv_schemaview.setOnTouchListener(new onTouchListener() {
            @Override
            public void onTouchDown(SchemaManager manager) {
                Log.e("traceAuto", "onTouchDown setTimer");
                timerIndex = 0;
                setTimer();
            }

            @Override
            public void onTouchMove(SchemaManager manager) {

            }

            @Override
            public void onTouchUp(SchemaManager manager) {
                Log.e("traceAuto", "onTouchUp task.stop");
                stopTask();
                Log.e("traceAuto", "onTouchUp sendEmptyMessage MSG_SET_COLOR");
                mHandler.sendEmptyMessage(57);
            }
        });

        tv_wide.setOnClickListener(this);
        tv_thin.setOnClickListener(this);
        tv_twinkle.setOnClickListener(this);
        tv_erase.setOnClickListener(this);

        iv_save.setOnClickListener(this);

        btn_layouts.setOnClickListener(this);
        // Only the colour change matters here, and it sets the colour the view uses for the next
        // painted lights.
        cv_colorselector.setOnColorPickerChangeListener(new ColorPickerBar.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerBar picker, int color) {
                sv_schemaview.setLightColor(color);
            }

            @Override
            public void onStartTrackingTouch(ColorPickerBar picker) {

            }

            @Override
            public void onStopTrackingTouch(ColorPickerBar picker) {

            }
        });
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_custom3);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The map file is keyed by the device id, and it is handed on to the relayout screen from
        // onClick.
        mapFileName = GloveBox.getMapFileName(this, udpReq.getDevice_id());
        Log.e(TAG, "mapFileName = "+mapFileName);
        Intent intent = getIntent();
        String mode = intent.getStringExtra("OPEN_MODE");
        schema_group = intent.getIntExtra("GROUP", 0);
        // Schema files live in a folder per device; if it cannot be created, init returns before
        // any SchemaManager or handler is made.
        File dir = new File(GloveBox.getSchemaFilePath(this, udpReq.getDevice_id()));
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                Log.e("traceCustom", TAG+"  onBtnSaveClick  mkdir failed");
                return;
            }
        }
        // The file name uses the group plus one, so GROUP 0 is formatted with 1 and saved under
        // that name with the .scm extension.
        String groupName = getString(R.string.custom_static_schema, (schema_group+1) );
        File f = new File(dir + File.separator + groupName + ".scm");
        schemaFileName = f.toString();

        // EDIT opens the saved file read-only and sends mode 0 (logged as ENTER). ADD starts an
        // empty schema in edit mode and sends its first frame at once.
        if (mode.equals("EDIT")) {
            // edit
            setSchemaEditable(false);
            scmManager = new SchemaManager(schemaFileName, mapFileName, udpReq.getLightsNumber());
            Log.e("traceCustom", "treeSetStaticCustomMode CMD_CUSTOM_MODE_ENTER");
            udpReq.treeSetStaticCustomMode(0, schema_group, -1, null, udpReq.getmDeviceInfo());
            isEnter = true;
        } else if (mode.equals("ADD")) {
            // add
            setSchemaEditable(true);
            isEnter = false;
            // This constructor takes 0 instead of a file name, so the new schema does not load the
            // file of this group.
            scmManager = new SchemaManager(0, mapFileName, udpReq.getLightsNumber());
            timerIndex = 0;
            sendColor();
        }
        // The group has to be set before playback starts, because it is the same group that every
        // command for this screen sends.
        scmManager.setGroup(schema_group);

        tv_twinkle.setVisibility(View.GONE);
        if (App.getApp().getSettings0("ENABLE_TEST_RELAYOUTS")) {
            btn_layouts.setVisibility(View.VISIBLE);
        } else {
            btn_layouts.setVisibility(View.GONE);
        }
        sv_schemaview.setSchemaManager(scmManager);
        Log.e("traceCustom", TAG+"  onCreate playSchema");
        scmManager.playSchema();
        // The handler is created last, so timer tasks and onResume find it null until init has
        // finished.
        mHandler = new MyHandler(this);
    }

    /**
     * A fresh task is needed each time because a cancelled TimerTask cannot be scheduled again.
     * The timer is reused only while it is still set, since stopTask cancels it and sets it to
     * null.
     */
    private void setTimer () {
        task = new TimerTasks();
        if (timer == null) {
            timer = new Timer();
        }
        // The first send fires 50 ms after touch down, then every 200 ms while the finger stays
        // down.
        timer.schedule(task, 50, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schema_edit);
        init_view();
        init_listener();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // On the up button, cancel changes not yet saved on the device (mode 2, logged as CANCEL),
        // then report RESULT_OK if the device entered or saved this schema.
        if (id == android.R.id.home) {
            if (isChanged) {
                Log.e("traceCustom", "onOptionsItemSelected treeSetStaticCustomMode CMD_CUSTOM_MODE_CANCEL");
                udpReq.treeSetStaticCustomMode(2, this.schema_group, -1, null, udpReq.getmDeviceInfo());
            }
            if (isEnter) {
                setResult(RESULT_OK, new Intent());
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isChanged) {
            Log.e("traceCustom", "onBackPressed treeSetStaticCustomMode CMD_CUSTOM_MODE_CANCEL");
            udpReq.treeSetStaticCustomMode(2, this.schema_group, -1, null, udpReq.getmDeviceInfo());
        }
        if (isEnter) {
            setResult(RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Playback is started again after the activity returns from being stopped.
        if (scmManager != null) {
            Log.e("traceCustom", TAG+"  onRestart playSchema");
            scmManager.playSchema();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reply messages from udpReq are sent to this handler only while the screen is in the
        // foreground.
        if (udpReq != null) {
            udpReq.setHandler(mHandler);
        }
    }

    @Override
    protected void onPause() {
        if (mHandler != null) {
            // Removes any queued message 19 so its toast is not shown after the screen leaves.
            mHandler.removeMessages(19);
        }
        if (udpReq != null) {
            udpReq.setHandler(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and the send timer so neither runs after the activity is gone.
        if(scmManager != null) {
            scmManager.stopSchema();
        }
        stopTask();
        super.onDestroy();
    }

    /**
     * Switches between view mode and paint mode. Paint mode shows the colour bar and the brush
     * buttons, changes the save icon to apply, and selects the wide brush by default.
     */
    private void setSchemaEditable(Boolean isEdit) {
        if (isEdit) {
            // 切换到编辑状态
            iv_save.setImageResource(R.mipmap.ic_apply);
            cv_colorselector.setVisibility(View.VISIBLE);
            tv_wide.setVisibility(View.VISIBLE);
            tv_thin.setVisibility(View.VISIBLE);
            tv_erase.setVisibility(View.VISIBLE);
            sv_schemaview.editable(true);
            isEditing = true;
            tv_wide();
        } else {
            // 切换到不可编辑状态
            iv_save.setImageResource(R.mipmap.ic_editor);
            cv_colorselector.setVisibility(View.INVISIBLE);
            tv_wide.setVisibility(View.GONE);
            tv_thin.setVisibility(View.GONE);
            tv_erase.setVisibility(View.GONE);
            sv_schemaview.editable(false);
            isEditing = false;
        }
    }

    /**
     * In paint mode this saves to the file first. The device gets mode 3 (logged as SAVE) only if
     * the file was written and frames were sent, and that clears isChanged. If the save fails, the
     * screen stays in paint mode.
     */
    private void onBtnSaveClick() {
        if (isEditing) {
            // 正在编辑，点击按钮为保存
            boolean isSaveOK = scmManager.saveSchema(schemaFileName);
            if (isSaveOK) {
                if (isChanged) {
                    Log.e("traceAuto", "onBtnSaveClick treeSetStaticCustomMode CMD_CUSTOM_MODE_SAVE");
                    udpReq.treeSetStaticCustomMode(3, this.schema_group, -1, null, udpReq.getmDeviceInfo());
                    isEnter = true;
                    isChanged = false;
                } else {
                    Log.e("traceAuto", "onBtnSaveClick isChanged = false");
                }

                ToastUtils.showLong(R.string.custom_hint_save_successful);

                setSchemaEditable(false);
            } else {
                Log.e("traceAuto", TAG+"  onBtnSaveClick  save failed");
            }
        } else {
            // 不在编辑，点击按钮为编辑
            setSchemaEditable(true);
        }
    }

    /**
     * Wide brush: style 0 with paint type 2, and only this button is marked selected.
     */
    private void tv_wide() {
        sv_schemaview.setLightColorStyle(0);
        sv_schemaview.setPaintType(2);

        tv_wide.setSelected(true);
        tv_thin.setSelected(false);
        tv_twinkle.setSelected(false);
        tv_erase.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        // Each brush button sets a style and paint type pair on the view and marks only itself
        // selected: thin is 0/1, twinkle is 1/2, and erase is paint type 0 with the style left as
        // it was.
        switch (view.getId()) {
            case R.id.tv_thin:
                sv_schemaview.setLightColorStyle(0);
                sv_schemaview.setPaintType(1);

                tv_wide.setSelected(false);
                tv_thin.setSelected(true);
                tv_twinkle.setSelected(false);
                tv_erase.setSelected(false);
                break;
            case R.id.tv_twinkle:
                sv_schemaview.setLightColorStyle(1);
                sv_schemaview.setPaintType(2);

                tv_wide.setSelected(false);
                tv_thin.setSelected(false);
                tv_twinkle.setSelected(true);
                tv_erase.setSelected(false);
                break;
            case R.id.tv_erase:
                sv_schemaview.setPaintType(0);

                tv_wide.setSelected(false);
                tv_thin.setSelected(false);
                tv_twinkle.setSelected(false);
                tv_erase.setSelected(true);
                break;
            case R.id.iv_save:
                onBtnSaveClick();
                break;
            case R.id.tv_wide:
                tv_wide();
                break;
            case R.id.btn_layouts:
                // Opens the relayout screen, which is only shown when the ENABLE_TEST_RELAYOUTS
                // setting is on.
                Intent i = new Intent(this, ConfigsPreActivity.class);
                i.putExtra("mapFileName", mapFileName);
                startActivity(i);
                break;
            default:
                break;
        }
    }


    /**
     * Runs on the main thread for each message 57. It stops the timer when timerIndex is 100;
     * otherwise it sends the current frame.
     */
    private void set_color() {
        if (timerIndex == 100) {
            Log.e("traceAuto", "set_color timerIndex = 100 task.stop()");
            stopTask();
            Log.e("traceCustom", "set_color timerIndex = 100");
        } else {
            sendColor();
        }
    }

    /**
     * Sends nothing when there is no manager or the frame is null or empty, and logs which case it
     * was.
     */
    private void sendColor () {
        if (scmManager != null) {
            int[] frame = scmManager.genColorArray();
            if (frame != null && frame.length > 0) {
                // Pre-increment and then modulo, so starting from 0 the indices sent are 1, 2, …
                // 99, then 0.
                timerIndex = ++timerIndex % 100;
                Log.e("traceAuto", "set_color treeSetStaticCustomMode CMD_CUSTOM_MODE_SETTING");
                // Mode 1 (logged as SETTING) carries the frame and its index for this group; any
                // such send marks the schema as changed.
                udpReq.treeSetStaticCustomMode(1, this.schema_group, timerIndex, frame, udpReq.getmDeviceInfo());
                isChanged = true;
            } else {
                if (frame == null) {
                    Log.e("traceAuto", "set_color colorArray = null");
                } else {
                    Log.e("traceAuto", "set_color colorArray.length = "+frame.length);
                }
            }
        } else {
            Log.e("traceAuto", "set_color scmManager = null");
        }
    }

    /**
     * Cancelling the Timer stops all future runs, but a run already under way can still post.
     * setStop makes such a run skip its post.
     */
    private void stopTask () {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            if (task != null) {
                task.setStop();
                task.cancel();
            }
        }
    }

    /**
     * Runs on the Timer thread, so it never touches the schema itself and only posts message 57
     * for the main thread.
     */
    private class TimerTasks extends TimerTask {
        /**
         * Volatile so that a stop set on the main thread is seen by the Timer thread.
         */
        volatile boolean isStop = false;

        void setStop () {
            this.isStop = true;
        }
        @Override
        public void run() {
            if (!isStop) {
                // 防崩愤
                if (mHandler != null) {
                    Log.e("traceAuto", "setTimer sendEmptyMessage MSG_SET_COLOR");
                    mHandler.sendEmptyMessage(57);
                }
            }
        }
    }

    /**
     * A static class with a weak reference, so queued messages do not keep a finished activity in
     * memory; messages that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler {

        WeakReference<SchemaStaticActivity> mActivity;

        MyHandler(SchemaStaticActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SchemaStaticActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {

                    case 57:
                        activity.set_color();
                        break;

                    case 18:
                        if (App.getApp().getSettings0("isLogin")) {
                            ToastUtils.showShort(R.string.netError);
                        }
                        break;

                    case 19:
                        ToastUtils.showShort(R.string.netTimeout);
                        break;

                    case 88:
                        activity.showExitDialog();
                        break;

                    case 95:
                        activity.finish();
                        break;

                    // Replies from udpReq come as udpEcho objects; a cast failure is printed and
                    // the message is ignored.
                    case 0x1D:
                        udpEcho rsp = null;
                        try {
                            rsp = (udpEcho) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (rsp != null) {
                            // The low byte of the index is the command and the next byte is the
                            // sub-action; for example, index 0x023C gives cmd 60 and action 2.
                            int echo_index = rsp.getIndex().intValue();
                            int cmd = echo_index & 0xff;            //指令
                            int action = (echo_index & 0xff00) >> 8;   //子指令
                            long echo_rspCode = rsp.getCode();
                            // Only codes from 0 to 300 are handled; other codes are logged except
                            // -8, which is ignored silently.
                            if ((echo_rspCode <= 300) && (echo_rspCode >= 0)) {
                                // 响应状态码
                                if (echo_rspCode == 34) {
                                    // 二级子会话无效，回复另选中继/代理
                                    // 需要重新协商会话
                                    activity.invalidAllSession();
                                    // After code 34, every session is invalidated and a new set is
                                    // negotiated starting from 0.
                                    activity.createSessions(0);
                                } else {
                                    // 协商成功，可获取到响应内容
                                    if (cmd == 43) {
                                        // Command 43 carries a negotiated session, which is passed
                                        // on with its action.
                                        activity.success_session(rsp.getSession(), action);
                                    } else {
                                        // Replies to the static custom mode commands (cmd 60)
                                        // clear the progress indicator whatever arg1 is.
                                        if (cmd == 60) {
                                            if (msg.arg1 == 0) {
                                                Log.d(TAG, "静态自定义模式设置的回复 cmd action = " + action);
                                                String payload = rsp.getPayload();
                                                if (payload != null) {
                                                    // When arg1 is 0, the Base64 payload is decoded
                                                    // without line wrapping and, if not empty, logged as
                                                    // hex.
                                                    byte[] decryption = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                    if (decryption != null && decryption.length > 0) {
                                                        Log.d(TAG, "静态自定义模式设置的回复:" + ByteUtil.toHexString(decryption));
                                                    }
                                                }
                                            } else {
                                                EspUtils.commonHandlerprinf(msg, TAG, "静态自定义模式设置", rsp.getPayload());
                                            }
                                            activity.hideProgress();
                                        } else {
                                            // Any other command is logged only when its code is
                                            // not 200.
                                            if (200 != rsp.getCode()) {
                                                Log.d(TAG, "Received index = " + cmd + ", code = " + rsp.getCode());
                                            }
                                        }
                                    }
                                }
                            } else if (echo_rspCode != -8) {
                                Log.e(TAG, "errCode = " + echo_rspCode);
                            }
                        }
                        break;
                }
            }
        }
    }
}
