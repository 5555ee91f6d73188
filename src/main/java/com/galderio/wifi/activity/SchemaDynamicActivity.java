/*
 * Shows, or lets the user paint, a dynamic lighting schema for the current device and streams its
 * frames to the device through udpReq. The OPEN_MODE extra chooses how it starts. EDIT loads the
 * saved schema read-only and tells the device to start playing, and ADD opens a fresh editable
 * schema. While editing, a repeating timer posts message 57 to MyHandler, which calls set_color,
 * so each tick sends the frame SchemaManager generates along with a wrapping index. Saving, or
 * leaving, sends the device a further mode command once a frame has been sent.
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
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.GloveBox;
import com.galderio.wifi.utils.MyTimeTask;
import com.galderio.wifi.utils.SchemaManager;
import com.galderio.wifi.widget.ColorPickerBar;
import com.galderio.wifi.widget.SchemaView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class SchemaDynamicActivity extends BaseActivity {
    private static final String TAG = SchemaDynamicActivity.class.getSimpleName();
    private SchemaView sv_schemaview;
    private ImageButton btn_layouts;
    private TextView tv_wide;
    private TextView tv_thin;
    private TextView tv_twinkle;
    private TextView tv_erase;
    private ColorPickerBar cv_colorselector;
    private ImageView iv_save;
    private SchemaManager scmManager;
    private MyHandler mHandler;
    private String mapFileName;
    private String schemaFileName;
    /**
     * True while the tools are shown; onBtnSaveClick uses it to choose between saving and entering
     * edit mode.
     */
    private boolean isEditing = false;
    /**
     * Set whenever a frame is sent and cleared by a save that sent mode 3. It decides whether
     * leaving sends mode 2.
     */
    private boolean isChanged = false;
    /**
     * Written on the main thread and read inside the timer task's run, hence volatile. Once true,
     * the timer task cancels itself.
     */
    private volatile boolean isStop = false;
    /**
     * When true, leaving reports RESULT_OK to the caller. EDIT mode sets it, and so does a save
     * after frames were sent.
     */
    private boolean isEnter = false;
    /**
     * The frame index sent with each colour array. After each successful send it is between 0 and
     * 99.
     */
    private int timerIndex;
    private MyTimeTask task;

    private void init_view() {
        iv_save = (ImageView) findViewById(R.id.iv_save);
        sv_schemaview = (SchemaView) findViewById(R.id.sv_schemaview);
        tv_wide = (TextView) findViewById(R.id.tv_wide);
        tv_thin = (TextView) findViewById(R.id.tv_thin);
        tv_twinkle = (TextView) findViewById(R.id.tv_twinkle);
        tv_erase = (TextView) findViewById(R.id.tv_erase);
        btn_layouts = (ImageButton) findViewById(R.id.btn_layouts);
        cv_colorselector = (ColorPickerBar) findViewById(R.id.cv_colorselector);
    }

    private void init_listener() {
        // All tool views use the activity as listener, so their clicks arrive in onClick.
        tv_wide.setOnClickListener(this);
        tv_thin.setOnClickListener(this);
        tv_twinkle.setOnClickListener(this);
        tv_erase.setOnClickListener(this);

        iv_save.setOnClickListener(this);
        btn_layouts.setOnClickListener(this);

        cv_colorselector.setOnColorPickerChangeListener(new ColorPickerBar.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerBar picker, int color) {
                // Picked colours go straight to the schema view as the brush colour.
                sv_schemaview.setLightColor(color);
            }

            @Override
            public void onStartTrackingTouch(ColorPickerBar picker){}

            @Override
            public void onStopTrackingTouch(ColorPickerBar picker){}
        });
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_custom3);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The map file and the schema directory are both tied to the current device id.
        mapFileName = GloveBox.getMapFileName(this, udpReq.getDevice_id());

        String fromWhere = getIntent().getStringExtra("OPEN_MODE");

        String name = getString(R.string.custom_dynamic_schema);
        File fileSchma = new File(GloveBox.getSchemaFilePath(this, udpReq.getDevice_id()));

        if (!fileSchma.exists()) {
            // If the directory cannot be created, init stops here and leaves scmManager and
            // mHandler unset.
            if (!fileSchma.mkdir()) {
                Log.e("traceCustom", TAG + "  onBtnSaveClick  mkdir failed");
                return;
            }
        }

        // The schema file is named after a localized string plus ".scm".
        schemaFileName = fileSchma + File.separator + name + ".scm";

        if (fromWhere.equals("EDIT")) {
            setSchemaEditable(false);
            scmManager = new SchemaManager(schemaFileName, mapFileName, udpReq.getLightsNumber());

            Log.e("traceCustom", TAG + "  onCreate  setLoopColor");
            // mode 0: start playing
            udpReq.treeSetDynamicCustomMode(0, 0, -1, null, udpReq.getmDeviceInfo());

            isEnter = true;
        } else if (fromWhere.equals("ADD")) {
            setSchemaEditable(true);
            isEnter = false;
            // ADD starts from a new SchemaManager instead of loading schemaFileName.
            scmManager = new SchemaManager(1, mapFileName, udpReq.getLightsNumber());

            timerIndex = 0;
            // Sends the first frame right away, before any timer tick. When the frame is
            // non-empty, timerIndex becomes 1.
            sendColor();
        }

        // The layouts button is shown only when the ENABLE_TEST_RELAYOUTS setting is on.
        if (App.getApp().getSettings0("ENABLE_TEST_RELAYOUTS")) {
            btn_layouts.setVisibility(View.VISIBLE);
        } else {
            btn_layouts.setVisibility(View.GONE);
        }

        scmManager.setGroup(0);
        tv_twinkle.setVisibility(View.VISIBLE);
        sv_schemaview.setSchemaManager(scmManager);

        Log.e("traceCustom", TAG + "  onCreate playSchema");
        scmManager.playSchema();

        // mHandler is created last, after ADD has already started the timer. Ticks that fire
        // before this are skipped by the null check in setTimer.
        mHandler = new MyHandler(this);
    }

    private void setTimer() {
        task = new MyTimeTask(100, new TimerTask() {
            @Override
            public void run() {
                // Each tick only posts message 57, so set_color and the network send run on the
                // handler's thread, not the timer's.
                if (!isStop) {
                    if(mHandler != null){
                        Log.e("traceAuto", "setTimer sendEmptyMessage MSG_SET_COLOR");
                        mHandler.sendEmptyMessage(57);
                    }
                } else {
                    cancel();
                }
            }
        });

        task.start();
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
        // The toolbar's up button does the same as onBackPressed and then finishes.
        if (item.getItemId() == android.R.id.home) {
            if (isChanged) {
                Log.e("traceCustom", TAG + "  onBackPressed  setLoopColor");
                udpReq.treeSetDynamicCustomMode(2, 0, -1, null, udpReq.getmDeviceInfo());
            }

            if (isEnter) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isChanged) {
            Log.e("traceCustom", TAG + "  onBackPressed  setLoopColor");
            udpReq.treeSetDynamicCustomMode(2, 0, -1, null, udpReq.getmDeviceInfo());
        }

        if (isEnter) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (scmManager != null) {
            Log.e("traceCustom", TAG + "  onRestart playSchema");
            scmManager.playSchema();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (udpReq != null) {
            // UDP replies reach MyHandler only between onResume and onPause. Timer messages are
            // posted to it directly and keep coming.
            udpReq.setHandler(mHandler);
        }
    }

    @Override
    protected void onPause() {
        if (mHandler != null) {
            // drop pending network-timeout messages
            mHandler.removeMessages(19);
        }

        if (udpReq != null) {
            // Detached so that replies arriving while paused are not handled here.
            udpReq.setHandler(null);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (scmManager != null) {
            scmManager.stopSchema();
        }

        // The guard makes the timer stop only once, even if set_color already stopped it.
        if(!isStop) {
            if(task != null) {
                task.stop();
            }

            isStop = true;
        }

        super.onDestroy();
    }

    /**
     * Editable mode resets the brush to wide and restarts the frame timer from index 0. Read-only
     * mode hides the tools and stops the timer.
     */
    private void setSchemaEditable(Boolean isEditable) {
        if (isEditable) {
            iv_save.setImageResource(R.mipmap.ic_apply);
            cv_colorselector.setVisibility(View.VISIBLE);
            tv_wide.setVisibility(View.VISIBLE);
            tv_thin.setVisibility(View.VISIBLE);
            tv_twinkle.setVisibility(View.VISIBLE);
            tv_erase.setVisibility(View.VISIBLE);
            tv_wide();
            sv_schemaview.editable(true);
            isEditing = true;

            // Starting again at 0 makes the next sent frame carry index 1.
            timerIndex = 0;
            setTimer();
        } else {
            iv_save.setImageResource(R.mipmap.ic_editor);
            cv_colorselector.setVisibility(View.INVISIBLE);
            tv_wide.setVisibility(View.GONE);
            tv_thin.setVisibility(View.GONE);
            tv_twinkle.setVisibility(View.GONE);
            tv_erase.setVisibility(View.GONE);
            sv_schemaview.editable(false);
            isEditing = false;

            if (task != null) {
                task.stop();
                task = null;
            }

            // Drops ticks that were already queued, so no frame is sent after switching to
            // read-only.
            if (mHandler != null) {
                mHandler.removeMessages(57);
            }
        }
    }

    private void onBtnSaveClick() {
        if (isEditing) {
            // If saving fails, the screen stays in edit mode and only a log entry is written.
            if (scmManager.saveSchema(schemaFileName)) {
                if (isChanged) {
                    Log.e("traceCustom", TAG + "  onBtnSaveClick  setLoopColor");
                    // Mode 3 is sent only when frames were sent since the last save.
                    udpReq.treeSetDynamicCustomMode(3, 0, -1, null, udpReq.getmDeviceInfo());

                    isChanged = false;
                    // After this save the caller gets RESULT_OK even in ADD mode.
                    isEnter = true;
                }

                ToastUtils.showLong(R.string.custom_hint_save_successful);
                setSchemaEditable(false);
            } else {
                Log.e("traceCustom", TAG + "  onBtnSaveClick  save failed");
            }
        } else {
            // In read-only mode the same button enters edit mode and restarts the frame timer.
            setSchemaEditable(true);
        }
    }

    private void tv_wide() {
        // color style 0 = normal, paint type 2 = wide
        sv_schemaview.setLightColorStyle(0);
        sv_schemaview.setPaintType(2);
        tv_wide.setSelected(true);
        tv_thin.setSelected(false);
        tv_twinkle.setSelected(false);
        tv_erase.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.iv_save:
                onBtnSaveClick();
                break;

            case R.id.tv_wide:
                tv_wide();
                break;

            case R.id.tv_thin:
                // Thin brush: normal colour style with paint type 1.
                sv_schemaview.setLightColorStyle(0);
                sv_schemaview.setPaintType(1);
                tv_wide.setSelected(false);
                tv_thin.setSelected(true);
                tv_twinkle.setSelected(false);
                tv_erase.setSelected(false);
                break;

            case R.id.tv_twinkle:
                // Twinkle uses colour style 1 with the wide paint type.
                sv_schemaview.setLightColorStyle(1);
                sv_schemaview.setPaintType(2);
                tv_wide.setSelected(false);
                tv_thin.setSelected(false);
                tv_twinkle.setSelected(true);
                tv_erase.setSelected(false);
                break;

            case R.id.tv_erase:
                // Erase sets only paint type 0 and leaves the last colour style as it was.
                sv_schemaview.setPaintType(0);
                tv_wide.setSelected(false);
                tv_thin.setSelected(false);
                tv_twinkle.setSelected(false);
                tv_erase.setSelected(true);
                break;

            case R.id.btn_layouts:
                intent = new Intent(this, ConfigsPreActivity.class);
                // The layouts screen receives the same map file this schema uses.
                intent.putExtra("mapFileName", mapFileName);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void set_color() {
        if (timerIndex == 100) {
            task.stop();
            isStop = true;
        } else {
            sendColor();
        }
    }

    private void sendColor() {
        if (scmManager != null) {
            // If no colours are generated, nothing is sent, and timerIndex and isChanged stay as
            // they are.
            int[] danceColor = scmManager.genColorArray();

            if (danceColor != null && danceColor.length > 0) {
                // Wraps within 0 to 99: after 99 the next frame is sent with index 0.
                timerIndex = (timerIndex + 1) % 100;
                // Mode 1 carries the frame index and its colour array.
                udpReq.treeSetDynamicCustomMode(1, 0, timerIndex, danceColor, udpReq.getmDeviceInfo());
                isChanged = true;
            }
        }
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Messages that arrive after it is collected are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<SchemaDynamicActivity> mActivity;

        MyHandler(SchemaDynamicActivity activity) {
            mActivity = new WeakReference<SchemaDynamicActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SchemaDynamicActivity theActivity = mActivity.get();

            if (theActivity != null) {
                switch (msg.what) {
                    // close
                    case 95:
                        theActivity.finish();
                        break;

                    // show exit dialog
                    case 88:
                        theActivity.showExitDialog();
                        break;

                    // UDP reply
                    case 29:
                        udpEcho mUdpEcho = null;

                        try {
                            mUdpEcho = (udpEcho) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mUdpEcho != null) {
                            // The reply index packs two bytes. For example, 0x2B3D gives action
                            // 0x3D (61) from the low byte and forwardIndex 0x2B (43) from the next
                            // byte.
                            int index = mUdpEcho.getIndex().intValue();
                            int action = index & 255;
                            int forwardIndex = (index & '\uff00') >> 8;
                            int forwardAction = forwardIndex & 255;
                            Long errCode = mUdpEcho.getCode();

                            // Only codes from 0 to 300 are handled. Code 34 drops every session
                            // and creates new ones instead of dispatching on the action.
                            if (errCode <= 300L && errCode >= 0L) {
                                if (errCode == 34L) {
                                    theActivity.invalidAllSession();
                                    theActivity.createSessions(0);
                                } else {
                                    // Action 43 passes the forwarded action byte along with the
                                    // reply's session.
                                    if (action == 43) {
                                        theActivity.success_session(mUdpEcho.getSession(), forwardAction);
                                    } else if (action == 61) {
                                        // When arg1 is 0, the Base64 payload is decoded and its
                                        // bytes are logged as hex. Otherwise the common print
                                        // helper logs it.
                                        if (msg.arg1 == 0) {
                                            Log.d(TAG, "动态自定义模式设置的回复 cmd action = " + forwardIndex);
                                            String payload = mUdpEcho.getPayload();

                                            if (payload != null) {
                                                byte[] pktData = Base64.decode(payload.getBytes(), Base64.NO_WRAP);

                                                if (pktData != null && pktData.length > 0) {
                                                    Log.d(TAG, "动态自定义模式设置的回复:" + ByteUtil.toHexString(pktData));
                                                }
                                            }
                                        } else {
                                            EspUtils.commonHandlerprinf(msg, TAG, "动态自定义模式设置", mUdpEcho.getPayload());
                                        }

                                        // The progress indicator is hidden after every action 61
                                        // reply, whatever its arg1.
                                        theActivity.hideProgress();
                                    } else if (200L != mUdpEcho.getCode()) {
                                        Log.d(TAG, "Received index = " + action + ", code = " + mUdpEcho.getCode());
                                    }
                                }
                            } else if (errCode != -8L) {
                                Log.e(TAG, "errCode = " + errCode);
                            }
                        }
                        break;

                    // timer tick: send the next color frame
                    case 57:
                        theActivity.set_color();
                        break;

                    // network timeout
                    case 19:
                        ToastUtils.showShort(R.string.netTimeout);
                        break;

                    // network error
                    case 18:
                        if (App.getApp().getSettings0("isLogin")) {
                            ToastUtils.showShort(R.string.netError);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
