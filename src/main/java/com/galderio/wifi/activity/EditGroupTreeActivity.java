/*
 * Edits one lighting mode of a group of Wi-Fi tree devices and pushes each change to the devices.
 * It loads the group from the saveID extra and the theme entity from its name and device type, and
 * previews the mode on a SolidTreeView through the shared Gallery. Slider, switch and colour edits
 * write straight into the group's ModeStatus, then start a MyTimeTask whose ticks post message 16
 * to MyHandler; manage_command sends to the device at deviceIndex and advances it, and resets
 * sendType and deviceIndex to -1 once no device is left. Device replies arrive as message 29 and
 * drive follow-up colour sends and deferred panel hiding. A snapshot taken in onCreate lets the
 * first editor's cancel restore and resend the original values.
 */
package com.galderio.wifi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.utils.Constant;
import com.galderio.widget.BitmapScrollPicker;
import com.galderio.widget.SwitchButton;
import com.galderio.wifi.adapter.ColorEditAdapter;
import com.galderio.wifi.data.DataEntity;
import com.galderio.wifi.data.Dot;
import com.galderio.wifi.data.ModeStatus;
import com.galderio.wifi.data.WiFiGroup;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.Gallery;
import com.galderio.wifi.utils.MyTimeTask;
import com.galderio.wifi.utils.treeConstant;
import com.galderio.wifi.widget.ColorGridView;
import com.galderio.wifi.widget.ColorPickerView;
import com.galderio.wifi.widget.SolidTreeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Activity for one theme of one device group. The seek bars and the on/off switch report to this
 * instance through the two listener interfaces.
 */
public class EditGroupTreeActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = EditGroupTreeActivity.class.getSimpleName();

    /**
     * Receives loop ticks (16), device replies (29) and status codes on the main thread. onResume
     * registers it with udpReq and the App mesh, and onPause unregisters it.
     */
    private MyHandler mHandler;
    /**
     * Drives only the preview animation in runnable, kept apart from the messaging handler so that
     * removeCallbacks in onPause touches nothing else.
     */
    private final Handler handler = new Handler();
    private SolidTreeView stv1;
    private BitmapScrollPicker hsv_colors;
    private ScrollView ll_edit0;
    private ScrollView ll_edit1;
    private LinearLayout ll_btn_color2;
    private ColorEditAdapter listAdapter0;
    /**
     * Colours being built in the second editor. A 0 entry is an add/remove slot rather than a
     * colour, so apply1 drops every 0 before use.
     */
    private final List<Integer> listDatas0 = new ArrayList<>();
    /**
     * Values captured in onCreate and read by isSettingsChanged and hide_editor0. oldColors is a
     * deep copy, so later edits to the live colours do not change it.
     */
    private List<Integer> oldColors = new ArrayList<>();
    private int oldSelected, oldBrightness, oldSpeed, oldOther;
    private DataEntity entity;
    /**
     * Set only between onResume and onPause. runnable stops reposting itself while it is false.
     */
    private boolean isVisibleToUser;
    private Gallery mGallery;
    private SwitchTask mSwitchTask;
    private ModeColorTask mModeColorTask;

    private boolean isPause; //是否暂停
    /**
     * Which send loop is running: -1 for none, 1 for mode plus colour, 2 for the switch, 7 for
     * colour only. isTaskFree is true only at -1, so at most one loop starts at a time.
     */
    private int sendType = -1;

    private WiFiGroup mWiFiGroup;       //记录设备
    /**
     * -1 means no loop is active, and both timer tasks post ticks only while it is 0 or more.
     */
    private int deviceIndex; //当前正在处理的设备序号
    /**
     * Set by hide_editor0 when a restore had to be resent; setHideAllEditor hides the panels and
     * clears it on the next successful 57 or 58 reply.
     */
    private boolean isHideAllEditor;

    @Override
    public void onBackPressed() {
        // Back returns the theme name with RESULT_CANCELED, the same result as the toolbar home
        // button.
        Log.d(TAG, "onBackPressed");
        Intent intent = new Intent();
        intent.putExtra("name", entity.getThemeName());
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * Finds the colour set in the mode's list that equals the current colours, comparing only the
     * low 24 bits so alpha is ignored. For example 0xFF112233 matches 0x00112233. If nothing
     * matches, the current colours are appended and the new last index is returned. It returns -1
     * when there is no ModeStatus or the entity takes no colours.
     */
    private int seekDefaultSelected() {
        ModeStatus modeStatus = getModeStatus(entity.getCmd());
        if (modeStatus != null) {
            List<Integer> colors = modeStatus.getColors();
            if (entity.getColorNumbers() > 0) {
                //匹配颜色数据
                List<List<Integer>> lists = modeStatus.getColorslist();
                int i = 0;
                for (i = 0; i < lists.size(); i++) {
                    List<Integer> ls = lists.get(i);
                    // Lists of a different length can never match, so only lists of equal size are
                    // compared entry by entry.
                    if (colors.size() == ls.size()) {
                        int j = 0;
                        for (j = 0; j < colors.size(); j++) {
                            if ((0xFFFFFF & colors.get(j)) != (0xFFFFFF & ls.get(j))) {
                                break;
                            }
                        }
                        // j reaches colors.size() only when the inner loop found no differing
                        // entry.
                        if (j == colors.size()) {
                            Log.d("traceSync", "found colors int list: index = " + i);
                            return i;
                        }
                    }
                }

                // The loop ends without returning only when i has run past the last list, so the
                // current colours become a new entry. With three lists, for example, this returns
                // 3.
                if (i == lists.size()) {
                    lists.add(colors);
                    return lists.size() - 1;
                }
            }
        }

        Log.e("traceSync", "not found colors int list index = -1");
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_edit_tree);
        mHandler = new MyHandler(EditGroupTreeActivity.this);
        boolean fresh = false;
        isPause = false;
        isHideAllEditor = false;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // -1 is passed to getWiFiGroup when the extra is absent.
        long saveID = getIntent().getLongExtra("saveID", -1);
        mWiFiGroup = App.getApp().getWiFiGroup(saveID);

        SwitchButton mSwitchButton = findViewById(R.id.switchButton);
        int mode = mWiFiGroup.getCurrentMode();
        // The listener is detached before setChecked so that setting the initial state does not
        // run onCheckedChanged and start a switch send.
        mSwitchButton.setOnCheckedChangeListener(null);
        // Bit 0x80 of the current mode is the off flag set by onCheckedChanged. The switch is
        // checked only while that bit is clear.
        mSwitchButton.setChecked((mode & 0x80) != 0x80);
        mSwitchButton.setVisibility(View.VISIBLE);
        mSwitchButton.setOnCheckedChangeListener(this);

        ll_edit0 = findViewById(R.id.ll_edit0);
        ll_edit1 = findViewById(R.id.ll_edit1);
        ll_btn_color2 = findViewById(R.id.ll_btn_color2);

        ImageView iv_edit = findViewById(R.id.iv_edit);
        stv1 = findViewById(R.id.stv1);

        String key = getIntent().getStringExtra("name");
        Log.e("LightShowsFragment", "onCreate queryGroupDataEntity");
        int devicesType = App.getApp().getDevicesType(mWiFiGroup.getDevices());
        // The theme entity is looked up by the name extra together with the group's device type,
        // so the same name can give different entities for different device types.
        entity = App.getApp().queryGroupDataEntity(key, devicesType);
        ArrayList<Dot> mPoints = treeConstant.getBasePointMap(devicesType);
        // Without a point map for this device type, the tree view keeps whatever map it already
        // has.
        if (mPoints != null) {
            stv1.setViewMap(mPoints);
        }
        mGallery = App.getApp().getGallery();
        if (entity != null) {
            ModeStatus modeStatus = getModeStatus(entity.getCmd());
            if (modeStatus != null) {
                // seekDefaultSelected may append the current colours to the mode's colour list, so
                // the selected index it returns is always valid for that list or -1.
                int selected = seekDefaultSelected();
                modeStatus.setSelected(selected);
                oldSelected = selected;
                oldColors = Constant.deepCopy(modeStatus.getColors());
                Log.d("traceSync", TAG + " onCreate: Mode = " + entity.getCmd() + ", colors = " + EspUtils.printList(modeStatus.getColors()));
                oldBrightness = modeStatus.getBrightness();
                oldSpeed = modeStatus.getSpeed();
                oldOther = modeStatus.getOther();
                mGallery.setDisplay(modeStatus, entity.getColorNumbers());
                mGallery.freshFrame(stv1);
                stv1.setTitle(entity.getThemeName());
                // Message 68 runs freshConfigInfo, which sends the full mode and colours to every
                // device once the handler processes it.
                mHandler.sendEmptyMessage(68);
                fresh = true;
            }
        }

        // Without an entity or a ModeStatus there is nothing to edit, so the screen closes.
        if (!fresh) {
            finish();
        }

        iv_edit.setOnClickListener(this);


    }

    /**
     * Returns 0 when no group was loaded, which the switch treats as an on state.
     */
    private int getCurrentMode() {
        if (mWiFiGroup != null) {
            return mWiFiGroup.getCurrentMode();
        }
        return 0;

    }

    /**
     * Writes the mode to the group and to every deviceInfo known to udpReq. freshColor later reads
     * the per-device copy to choose the colour set.
     */
    private void setCurrentMode(int mode) {
        if (mWiFiGroup != null) {
            mWiFiGroup.setCurrentMode(mode);
        }

        List<deviceInfo> infoList = udpReq.getDeviceInfo();
        for (deviceInfo info:infoList) {
            info.setCurrentMode(mode);
        }
    }

    /**
     * The command index wraps modulo the number of mode entries. For example, command 12 with 10
     * entries reads entry 2.
     */
    private ModeStatus getModeStatus(int index) {
        if (mWiFiGroup != null) {
            ModeStatus[] mModeStatus = mWiFiGroup.getMModeStatus();
            if (mModeStatus != null) {
                return mModeStatus[index % mModeStatus.length];
            }
        }

        return null;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        isVisibleToUser = true;
        // Both receivers are pointed at mHandler so that replies and mesh events reach this screen
        // only while it is in front.
        udpReq.setHandler(mHandler);
        App.getApp().setMeshHandler(mHandler);
        // The first preview frame is drawn 200 ms after resuming; runnable then repeats itself at
        // the entity's interval.
        handler.postDelayed(runnable, 200);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        isVisibleToUser = false;
        handler.removeCallbacks(runnable);
        hideProgress();
        App.getApp().setMeshHandler(null);
        if (mHandler != null) {
            // A pending timeout (19) is dropped so it does not show a toast after the screen has
            // left the foreground.
            mHandler.removeMessages(19);
        }
        if (udpReq != null) {
            udpReq.setHandler(null);
        }
        super.onPause();
    }

    /**
     * Returns a code for the first difference from the snapshot: 1 brightness, 2 speed, 3 other, 4
     * colour count, 5 a colour value. It returns 0 when nothing changed. Colours are checked only
     * when the entity takes colours, and they are compared on their low 24 bits.
     */
    private int isSettingsChanged() {
        ModeStatus modeStatus = getModeStatus(entity.getCmd());
        if (modeStatus != null) {
            if (modeStatus.getBrightness() != oldBrightness) {
                Log.e("traceSync", "isSettingsChanged oldBrightness");
                return 1;
            }
            if (modeStatus.getSpeed() != oldSpeed) {
                Log.e("traceSync", "isSettingsChanged oldSpeed");
                return 2;
            }

            if (modeStatus.getOther() != oldOther) {
                Log.e("traceSync", "isSettingsChanged oldOther");
                return 3;
            }
            if (entity.getColorNumbers() > 0) {
                //比较颜色
                if (modeStatus.getColors().size() != oldColors.size()) {
                    Log.e("traceSync", "isSettingsChanged colors().size");
                    return 4;
                }

                // The size check above makes the two lists equal in length, so indexing oldColors
                // with i stays in range.
                List<Integer> colors = modeStatus.getColors();
                for (int i = 0; i < colors.size(); i++) {
                    if ((0xFFFFFF & colors.get(i)) != (0xFFFFFF & oldColors.get(i))) {
                        Log.e("traceSync", "isSettingsChanged colors");
                        return 5;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Cancel in the first editor. If anything differs from the snapshot, the snapshot is restored
     * and re-sent via message 68. Hiding the panels is then deferred until a successful 57 or 58
     * reply calls setHideAllEditor. With no changes the panels hide at once.
     */
    private void hide_editor0() {
        Log.d("traceSync", "hide_editor0 oldSelected = " + oldSelected);
        ModeStatus modeStatus = getModeStatus(entity.getCmd());
        if (modeStatus != null) {
            int changed = isSettingsChanged();
            // A deep copy is restored so that the snapshot stays unchanged if the user edits and
            // cancels again.
            if (changed > 0) {
                modeStatus.setBrightness(oldBrightness);
                modeStatus.setSpeed(oldSpeed);
                modeStatus.setOther(oldOther);
                modeStatus.setColors(Constant.deepCopy(oldColors));
                modeStatus.setSelected(oldSelected);
            }
            // The preview is redrawn in both branches. With no change it still reflects the live
            // ModeStatus.
            mGallery.setDisplay(modeStatus, entity.getColorNumbers());
            mGallery.freshFrame(stv1);
            if (changed > 0) {
                mHandler.sendEmptyMessage(68);
                isHideAllEditor = true;
            } else {
                ll_edit0.setVisibility(View.INVISIBLE);
                ll_edit1.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Acts only when a restoring cancel is pending, so ordinary colour or mode replies leave the
     * panels as they are.
     */
    private void setHideAllEditor() {
        if (isHideAllEditor) {
            ll_edit0.setVisibility(View.INVISIBLE);
            ll_edit1.setVisibility(View.INVISIBLE);
            isHideAllEditor = false;
        }
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Once the screen is hidden the runnable does not repost, and onResume starts it
            // again.
            if (isVisibleToUser) {
                if (!isPause) {
                    mGallery.freshFrame(stv1);
                }
                // An interval of 0 or less draws a single frame and stops the loop.
                if (entity.getIntervals() > 0) {
                    handler.postDelayed(this, entity.getIntervals());
                }
            }
        }
    };

    /**
     * The model is updated on every change, but a send starts only when no loop is running. A
     * change while the mode loop runs sends it again from the first device, so every device ends
     * with the last value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ModeStatus modeStatus = getModeStatus(entity.getCmd());
        if (modeStatus == null) return;
        // Only a running mode loop (1) is restarted here. While a switch (2) or colour (7) loop
        // runs, the new value is only stored in the model and is not sent.
        if (sendType == 1) deviceIndex = 0;

        switch (seekBar.getId()) {
            case R.id.sb_brightness:
                modeStatus.setBrightness(progress);
                if (isTaskFree()) {
                    showProgress(R.string.loading_dialog_text1, 3 * 2000);
                    sendType = 1;
                    deviceIndex = 0;
                    Log.i("traceColor", "onProgressChanged brightness entity.getCmd() = " + entity.getCmd() + ", brightness = " + progress);
                    // nextCmd is false here, whereas the initial send and the cancel resend in
                    // freshConfigInfo pass true.
                    mModeColorTask = new ModeColorTask(entity.getCmd(), false, modeStatus);
                    mModeColorTask.start();
                }
                break;
            case R.id.sb_speed:
                modeStatus.setSpeed(progress);
                if (isTaskFree()) {
                    showProgress(R.string.loading_dialog_text1, 3 * 2000);
                    sendType = 1;
                    deviceIndex = 0;
                    Log.i("traceColor", "onProgressChanged speed entity.getCmd() = " + entity.getCmd() + ", speed = " + progress);
                    mModeColorTask = new ModeColorTask(entity.getCmd(), false, modeStatus);
                    mModeColorTask.start();
                }
                break;
            case R.id.sb_other:
                modeStatus.setOther(progress);
                if (isTaskFree()) {
                    showProgress(R.string.loading_dialog_text1, 3 * 2000);
                    sendType = 1;
                    deviceIndex = 0;
                    Log.i("traceColor", "onProgressChanged other entity.getCmd() = " + entity.getCmd() + ", other = " + progress);
                    mModeColorTask = new ModeColorTask(entity.getCmd(), false, modeStatus);
                    mModeColorTask.start();
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Checked keeps only the low 5 bits, which clears the off flag: 0x85 becomes 0x05. Unchecked
     * sets 0x80: 0x05 becomes 0x85. The mode is stored even when another loop is busy, but then no
     * switch command is sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int mode = getCurrentMode();
        if (isChecked) {
            mode &= 0x1F;
        } else {
            mode |= 0x80;
        }
        setCurrentMode(mode);
        if (isTaskFree()) {
            showProgress(R.string.loading_dialog_text1, 3 * 2000);
            sendType = 2;
            deviceIndex = 0;
            Log.i("traceColor", "onCheckedChanged switch isChecked = " + isChecked);
            // The switch loop sends 1 for on and 0 for off to each device in turn.
            mSwitchTask = new SwitchTask(isChecked ? 1 : 0);
            mSwitchTask.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home gives the same cancelled result as the back key. The call then falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("name", entity.getThemeName());
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_edit:
                btn_editor();
                break;
            case R.id.bt_cancel:
                hide_editor0();
                break;
            // Apply returns RESULT_OK with the theme name and no restore, so the edits already
            // written into the live ModeStatus stay.
            case R.id.bt_apply: {
                Intent intent = new Intent();
                intent.putExtra("name", entity.getThemeName());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }

            case R.id.iv_addcolor:
                addColor(this);
                break;
            case R.id.iv_deletecolor:
                hsv_colors.delData1();
                break;
            // Leaving the second editor discards the colours being built and returns to the first
            // editor. The picker's colour sets are left untouched.
            case R.id.bt_cancel1:
                listDatas0.clear();
                ll_edit0.setVisibility(View.VISIBLE);
                ll_edit1.setVisibility(View.INVISIBLE);
                break;
            case R.id.bt_apply1:
                apply1();
                break;
        }
    }

    /**
     * Opens the first editor and shows only the panels whose bit is set in layMode: 8 brightness,
     * 4 speed, 2 other, 1 colour. For example, layMode 13 (8+4+1) shows brightness, speed and
     * colour and hides other.
     */
    private void btn_editor() {
        int layMode = entity.getLayMode();
        ModeStatus modeStatus = getModeStatus(entity.getCmd());
        if (modeStatus == null) return;

        ll_edit0.setVisibility(View.VISIBLE);
        ll_edit1.setVisibility(View.INVISIBLE);
        //亮度
        LinearLayout brightnessPanel = findViewById(R.id.ll_brightness);
        if ((layMode & 8) == 0) {
            brightnessPanel.setVisibility(View.GONE);
        } else {
            // setProgress runs before this listener is attached here, so on first opening the
            // initial value does not start a send.
            SeekBar sb_brightness = findViewById(R.id.sb_brightness);
            sb_brightness.setProgress(modeStatus.getBrightness());
            sb_brightness.setOnSeekBarChangeListener(this);
        }

        //速度
        LinearLayout speedPanel = findViewById(R.id.ll_speed);
        if ((layMode & 4) == 0) {
            speedPanel.setVisibility(View.GONE);
        } else {
            SeekBar sb_speed = findViewById(R.id.sb_speed);
            sb_speed.setProgress(modeStatus.getSpeed());
            sb_speed.setOnSeekBarChangeListener(this);
        }

        //其他
        LinearLayout otherPanel = findViewById(R.id.ll_other);
        if ((layMode & 2) == 0) {
            otherPanel.setVisibility(View.GONE);
        } else {
            TextView other_title = findViewById(R.id.other_title);
            other_title.setText(entity.getBarTitle());
            SeekBar sb_other = findViewById(R.id.sb_other);
            sb_other.setProgress(modeStatus.getOther());
            sb_other.setOnSeekBarChangeListener(this);
        }

        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_apply).setOnClickListener(this);


        LinearLayout ln_coloe = findViewById(R.id.ll_color);
        if ((layMode & 1) == 0) {
            ln_coloe.setVisibility(View.GONE);
        } else {
            hsv_colors = findViewById(R.id.hsv_colors);
            if (hsv_colors != null) {
                hsv_colors.setCanTap(true);
                // Positions at or past getDefaultColorListSize are colour sets the user added, so
                // only those show ll_btn_color2.
                hsv_colors.setOnSelectedListener((pickerView, position) -> {
                    ModeStatus modeStatus1 = getModeStatus(entity.getCmd());
                    if (modeStatus1 != null) {
                        if (position >= modeStatus1.getDefaultColorListSize()) {
                            ll_btn_color2.setVisibility(View.VISIBLE);
                        } else {
                            ll_btn_color2.setVisibility(View.GONE);
                        }

                        invalidSelected(position);
                    }
                });
                // The picker gets the mode's own colour-set list and current selection.
                // invalidSelected later copies the picker's data back into the ModeStatus.
                hsv_colors.setData1(modeStatus.getColorslist(), modeStatus.getSelected(), 270.0F);
            }

            ImageView iv_addcolor = findViewById(R.id.iv_addcolor);
            if (iv_addcolor != null) {
                iv_addcolor.setOnClickListener(this);
            }

            ImageView iv_deletecolor = findViewById(R.id.iv_deletecolor);
            if (iv_deletecolor != null) {
                iv_deletecolor.setOnClickListener(this);
            }

            freshll_btn_color2();
        }
    }

    /**
     * Shows ll_btn_color2 only when the selection is a user-added set that exists. With 4 default
     * sets and 6 sets in all, selection 5 shows it, while 3 and 6 hide it.
     */
    private void freshll_btn_color2() {
        ModeStatus modeStatus = getModeStatus(entity.getCmd());
        if (modeStatus != null && modeStatus.getSelected() >= modeStatus.getDefaultColorListSize()) {
            if (modeStatus.getSelected() >= modeStatus.getColorslist().size()) {
                ll_btn_color2.setVisibility(View.GONE);
            } else {
                ll_btn_color2.setVisibility(View.VISIBLE);
            }
        } else {
            ll_btn_color2.setVisibility(View.GONE);
        }
    }

    /**
     * The colour loop is started before the model is updated. This still sends the new colours:
     * its ticks reach manage_command through the main-thread handler only after this method
     * returns, and they read the live ModeStatus. When a loop is busy, the selection is stored
     * without being sent.
     */
    private void invalidSelected(int position) {
        List<Integer> list_color = hsv_colors.getSelectedItem1();
        ModeStatus modeStatus = getModeStatus(entity.getCmd());
        if (modeStatus != null) {
            if (isTaskFree()) {
                showProgress(R.string.loading_dialog_text1, 3 * 2000);
                sendType = 7;
                deviceIndex = 0;
                Log.i("traceColor", "invalidSelected set color entity.getCmd() = " + entity.getCmd());
                mModeColorTask = new ModeColorTask(entity.getCmd(), false, modeStatus);
                mModeColorTask.start();
            }

            modeStatus.setSelected(position);
            modeStatus.setColors(list_color);
            modeStatus.setColorslist(hsv_colors.getData1());
            mGallery.setDisplay(modeStatus, entity.getColorNumbers());
            mGallery.freshFrame(stv1);
        }
    }

    /**
     * Sends mode, settings and colours to every device. It runs for message 68, at start-up and
     * after a cancel that restored changed values. It does nothing if a loop is already running.
     */
    private void freshConfigInfo() {
        ModeStatus modeStatus = getModeStatus(entity.getCmd());
        if (modeStatus != null) {
            if (isTaskFree()) {
                showProgress(R.string.loading_dialog_text1, 3 * 2000);
                sendType = 1;
                deviceIndex = 0;
                Log.i("traceColor", "freshConfigInfo set mode and color entity.getCmd() = " + entity.getCmd());
                mModeColorTask = new ModeColorTask(entity.getCmd(), true, modeStatus);
                mModeColorTask.start();
            }
        }
    }

    /**
     * Ends a loop without saving the group. Only the switch loop uses this variant.
     */
    private void resetTaskParameter0() {
        deviceIndex = -1;
        sendType = -1;
        hideProgress();
    }

    /**
     * Ends a mode or colour loop and saves the edited group through App.addWiFiGroup before hiding
     * the progress display.
     */
    private void resetTaskParameter() {
        deviceIndex = -1;
        sendType = -1;
        App.getApp().addWiFiGroup(mWiFiGroup);
        hideProgress();
    }

    /**
     * Each tick sends one command to the device at deviceIndex and advances the index. A null
     * device info means the list is exhausted, so the loop resets its state and stops its timer.
     * With three devices, ticks send to 0, 1 and 2, and the fourth tick ends the loop.
     */
    private void manage_command(Message msg) {
        Log.i("traceColor", "manage_command sendType = " + sendType + ", deviceIndex = " + deviceIndex);
        deviceInfo info;
        switch (sendType) {
            case 1:
                info = udpReq.getmDeviceInfo(deviceIndex);
                if (info != null) {
                    String version = info.getVersion();
                    Log.d("traceColor", "manage_command set mode & color version = " + version);
                    // msg.obj is the live ModeStatus, not a snapshot, so values are read when each
                    // device's turn comes. A slider move while the loop runs starts it again at
                    // device 0 (onProgressChanged).
                    ModeStatus modeStatus = (ModeStatus) msg.obj;
                    // Devices with no version, or whose version makes compareVersions with
                    // "0.2.13" true, get only the mode here. Their colours follow in freshColor
                    // when the device's 56 reply succeeds. The others get mode and colours in one
                    // treeSetModeColor command.
                    if (version == null || EspUtils.compareVersions("0.2.13", version)) {
                        Log.d("traceColor", "manage_command treeSetMode nextCmd = " + msg.arg2);
                        udpReq.treeSetMode(msg.arg1, modeStatus.getSpeed(), modeStatus.getBrightness(), modeStatus.getOther(), deviceIndex, true);
                    } else {
                        Log.d("traceColor", "manage_command treeSetModeColor");
                        udpReq.treeSetModeColor(msg.arg1, modeStatus.getSpeed(), modeStatus.getBrightness(), modeStatus.getOther(), modeStatus.getColors().size(), modeStatus.getColors(), info);
                    }
                    // The index advances right after the send, without waiting for a reply.
                    // Replies are matched by the device number carried in their index field.
                    deviceIndex++;
                } else {
                    Log.i("traceColor", "manage_command set mode & color stop command");
                    resetTaskParameter();
                    mModeColorTask.stop();
                }
                break;
            case 2:
                info = udpReq.getmDeviceInfo(deviceIndex);
                if (info != null) {
                    Log.d("traceColor", "manage_command treeSetSwitch enable = " + msg.arg1);
                    udpReq.treeSetSwitch(msg.arg1, info);
                    deviceIndex++;
                } else {
                    Log.d("traceColor", "manage_command set switch stop command");
                    // The switch loop resets without saving the group, unlike the other two loops.
                    resetTaskParameter0();
                    mSwitchTask.stop();
                }
                break;
            case 7:
                info = udpReq.getmDeviceInfo(deviceIndex);
                if (info != null) {
                    Log.d("traceColor", "manage_command treeSetColor mode = " + msg.arg1);
                    // Colour-only send: the mode in arg1 and the live colours go to one device per
                    // tick.
                    ModeStatus modeStatus2 = (ModeStatus) msg.obj;
                    udpReq.treeSetColor(msg.arg1, modeStatus2.getColors().size(), modeStatus2.getColors(), info);
                    deviceIndex++;
                } else {
                    Log.d("traceColor", "manage_command set color stop command");
                    resetTaskParameter();
                    mModeColorTask.stop();
                }
                break;
        }
    }

    /**
     * Sends the colours of the mode stored for one device. It is called per device from a
     * successful 56 reply, so devices that took only the mode also receive their colours. Indexes
     * past the device list are ignored.
     */
    private void freshColor(int index) {
        Log.i("traceColor", "freshColor deviceIndex = " + index);
        if (index >= udpReq.getDeviceInfo().size()) {
            Log.e("traceColor", "freshColor  udpReq.getDeviceInfo().size() = " + udpReq.getDeviceInfo().size());
            return;
        }

        deviceInfo info = udpReq.getmDeviceInfo(index);
        // The mode is the one treeSetMode last set on this device. Only the low 5 bits select it,
        // so 0x85 picks entry 5. An out-of-range value falls back to entry 0.
        int mode = info.getCurrentMode();
        mode &= 0x1F;
        ModeStatus[] mModeStatus = mWiFiGroup.getMModeStatus();

        if (mode >= mModeStatus.length) {
            Log.e("traceColor", "freshColor mode = " + mode + ", mModeStatus.length = " + mModeStatus.length);
            mode = 0;
        } else {
            Log.d("traceColor", "freshColor treeSetColor mode = " + mode);
        }

        udpReq.treeSetColor(mode, mModeStatus[mode].getColors().size(), mModeStatus[mode].getColors(), info);
    }

    /**
     * Accepts the built colours only in two cases: exactly one colour when the entity takes 1, or
     * up to 15 colours when it takes 15. Any other colour number is rejected. For example, 3
     * colours with a colour number of 15 are added, while 2 colours with a colour number of 1 show
     * the error toast.
     */
    private void apply1() {
        Log.d("traceSync", "apply1");
        List<Integer> list0 = new ArrayList<>();
        for (Integer item : listDatas0) {
            if (item == 0) continue;
            list0.add(item);
        }

        if (list0.size() > 0) {
            boolean isok = false;
            if (entity.getColorNumbers() == 1 && list0.size() == 1) {
                hsv_colors.addDagta1(list0);
                isok = true;
            }
            if (entity.getColorNumbers() == 15 && list0.size() <= 15) {
                hsv_colors.addDagta1(list0);
                isok = true;
            }

            // After a successful add the first editor returns, and the picker's current selection
            // is sent to the devices and drawn.
            if (isok) {
                ll_edit0.setVisibility(View.VISIBLE);
                ll_edit1.setVisibility(View.INVISIBLE);
                invalidSelected(hsv_colors.getSelectedPosition());
                freshll_btn_color2();
            } else {
                ToastUtils.showShort(R.string.error_color_number);
            }
        } else {
            ToastUtils.showShort(R.string.error_color_number1);
        }
    }

    /**
     * Opens the second editor with a single 0 slot in listDatas0. The adapter gets the colour
     * number, that list and the screen width in pixels.
     */
    private void addColor(Context context) {
        ll_edit0.setVisibility(View.INVISIBLE);
        ll_edit1.setVisibility(View.VISIBLE);
        ColorGridView recycle_view = findViewById(R.id.rv_color);
        listDatas0.clear();
        listDatas0.add(0);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        listAdapter0 = new ColorEditAdapter(context, entity.getColorNumbers(), listDatas0, width);
        recycle_view.setAdapter(listAdapter0);
        // A real colour is selected for editing. A 0 slot at position 0 adds a white entry when it
        // is the only slot and calls removeItem otherwise. A 0 slot at the end adds a white entry.
        // Other 0 slots do nothing.
        recycle_view.setOnItemClickListener((parent, view, position, id) -> {
            if (0 != listDatas0.get(position)) {
                listAdapter0.setItemChecked(position);
            } else {
                if (0 == position) {
                    if (1 == listDatas0.size()) {
                        listAdapter0.addItem(0xFFFFFFFF);
                    } else {
                        listAdapter0.removeItem();
                    }
                } else {
                    if (position == listDatas0.size() - 1) {
                        listAdapter0.addItem(0xFFFFFFFF);
                    }
                }
            }
        });


        ColorPickerView view1 = findViewById(R.id.cp_select);

        // Each colour from the picker goes to the adapter through setColor.
        view1.setOnUpdateColorListener(color -> listAdapter0.setColor(color));

        findViewById(R.id.bt_cancel1).setOnClickListener(this);
        findViewById(R.id.bt_apply1).setOnClickListener(this);
    }

    /**
     * Repeating tick for the switch loop, built with 50 and a TimerTask. Its ticks carry the
     * on/off value in arg1 and go to manage_command, case 2.
     */
    class SwitchTask extends MyTimeTask {

        SwitchTask(int checked) {
            super(50, new TimerTask() {
                @Override
                public void run() {
                    // The check on deviceIndex stops further ticks once resetTaskParameter0 or
                    // onDestroy has set it to -1.
                    if (deviceIndex >= 0 && mHandler != null) {
                        Message message;
                        message = new Message();
                        message.what = 16;
                        message.arg1 = checked;
                        mHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Repeating tick for the mode and colour loops. Both loops use the same message 16; sendType
     * tells manage_command which command to build.
     */
    class ModeColorTask extends MyTimeTask {

        ModeColorTask(int mode, boolean nextCmd, ModeStatus modeStatus1) {
            super(50, new TimerTask() {
                @Override
                public void run() {
                    if (deviceIndex >= 0 && mHandler != null) {
                        Message message;
                        message = new Message();
                        message.what = 16;
                        message.arg1 = mode;
                        message.arg2 = nextCmd ? 1 : 0;
                        // The live ModeStatus is passed, not a copy, so edits made while the loop
                        // runs reach the devices not yet served.
                        message.obj = modeStatus1;
                        mHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * After losing the network, the App is flagged for a forced refresh and control goes to
     * CenterActivity, closing this editor.
     */
    private void onNetLost() {
        hideProgress();
        App.getApp().setForceRefresh(true);
        startActivity(new Intent(EditGroupTreeActivity.this, CenterActivity.class));
        finish();
    }

    public boolean isTaskFree() {
        return sendType < 0;
    }

    @Override
    protected void onDestroy() {
        // deviceIndex is set to -1 first, so a timer tick that is already due posts nothing before
        // the tasks stop.
        deviceIndex = -1;
        if (mModeColorTask != null) {
            mModeColorTask.stop();
        }

        if (mSwitchTask != null) {
            mSwitchTask.stop();
        }
        super.onDestroy();
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished screen alive. Messages
     * that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<EditGroupTreeActivity> mActivity;

        MyHandler(EditGroupTreeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final EditGroupTreeActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 16:
                        activity.manage_command(msg);
                        break;
                    case 29:
                        udpEcho udpEcho = null;
                        try {
                            udpEcho = (udpEcho) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (udpEcho != null) {
                            //index: 低8位为回复对应的指令, 次低8位为设备序号
                            int temp = udpEcho.getIndex().intValue();
                            int index = temp & 0xFF;
                            int setIndex = (temp >> 8) & 0xFF;
                            long endIndex = udpEcho.getCode();
                            Log.e(TAG, "errcode = " + endIndex);
                            // Codes 0 to 300 count as answers to the command in index. Outside
                            // that range, only a failed 43 is logged.
                            if (endIndex <= 300 && endIndex >= 0) {
                                if (endIndex == 34) { //34(&): Session 被Kill掉
                                    activity.invalidAllSession();
                                    // After a kill, every session is dropped and creation starts
                                    // again from device 0.
                                    activity.createSessions(0);
                                } else {
                                    switch (index) {
                                        case 43: //43(+): Session创建成功
                                            activity.success_session(udpEcho.getSession(), setIndex);
                                            break;
                                        case 45://45(-): 传送session
                                            String payload1 = udpEcho.getPayload();
                                            if (payload1 != null) {
                                                byte[] testPayload = Base64.decode(payload1.getBytes(), Base64.NO_WRAP);
                                                Log.i(TAG, "decode payload = " + ByteUtil.toHexString(testPayload));
                                            } else {
                                                Log.e(TAG, "transfer session no payload.");
                                            }
                                            break;
                                        case 54: //54(6) : WiFi设备单个模式状态的回复
                                            // A non-zero arg1 marks a failed reply, which is only
                                            // logged through commonHandlerprinf. The same rule
                                            // applies in the cases below.
                                            if (msg.arg1 != 0) {
                                                EspUtils.commonHandlerprinf(msg, TAG, "获取WiFi设备单个模式状态", udpEcho.getPayload());
                                            } else {
                                                String payload = udpEcho.getPayload();
                                                if (payload != null) {
                                                    byte[] testPayload = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                    if (testPayload != null && testPayload.length > 0)
                                                        Log.e(TAG, "获取WiFi设备单个模式状态的回复:" + ByteUtil.toHexString(testPayload));
                                                }
                                            }
                                            break;
                                        case 55: //55(7): WiFi设备开关的回复
                                            if (msg.arg1 != 0) {
                                                EspUtils.commonHandlerprinf(msg, TAG, "WiFi设备开关", udpEcho.getPayload());
                                            } else {
                                                String payload = udpEcho.getPayload();
                                                if (payload != null) {
                                                    byte[] testPayload = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                    if (testPayload != null && testPayload.length > 0)
                                                        Log.d(TAG, "WiFi设备开关的回复:" + ByteUtil.toHexString(testPayload));
                                                }
                                            }
                                            break;
                                        case 56: //56(8) : WiFi设备模式设置的回复
                                            if (msg.arg1 != 0) {
                                                EspUtils.commonHandlerprinf(msg, TAG, "WiFi设备模式设置", udpEcho.getPayload());
                                            } else {
                                                String payload = udpEcho.getPayload();
                                                if (payload != null) {
                                                    byte[] testPayload = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                    if (testPayload != null && testPayload.length > 0)
                                                        Log.d(TAG, "WiFi设备模式设置的回复:" + ByteUtil.toHexString(testPayload));
                                                }
                                                // A successful mode reply triggers the colour send
                                                // for the same device, completing the two-step
                                                // update started by treeSetMode.
                                                activity.freshColor(setIndex);
                                            }
                                            break;
                                        case 57: //57(9) : WiFi设备颜色设置的回复
                                            if (msg.arg1 != 0) {
                                                EspUtils.commonHandlerprinf(msg, TAG, "WiFi设备颜色设置", udpEcho.getPayload());
                                            } else {
                                                // Completes a pending cancel on a device that
                                                // takes the mode and its colours in two steps.
                                                activity.setHideAllEditor();
                                                String payload = udpEcho.getPayload();
                                                if (payload != null) {
                                                    byte[] testPayload = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                    if (testPayload != null && testPayload.length > 0)
                                                        Log.d(TAG, "WiFi设备颜色设置的回复:" + ByteUtil.toHexString(testPayload));
                                                }
                                            }
                                            break;
                                        case 58: //58(:) : WiFi设备模式&颜色设置的回复
                                            if (msg.arg1 != 0) {
                                                EspUtils.commonHandlerprinf(msg, TAG, "WiFi设备模式&颜色设置", udpEcho.getPayload());
                                            } else {
                                                // A combined mode and colour reply also completes a
                                                // pending cancel.
                                                activity.setHideAllEditor();
                                                String payload = udpEcho.getPayload();
                                                if (payload != null) {
                                                    byte[] testPayload = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                    if (testPayload != null && testPayload.length > 0)
                                                        Log.d(TAG, "WiFi设备模式&颜色设置的回复:" + ByteUtil.toHexString(testPayload));
                                                }
                                            }
                                            break;
                                        default:
                                            Log.d(TAG, "Received index = " + index + ", code = " + Long.toString(udpEcho.getCode()));
                                            break;
                                    }
                                }
                            } else if (index == 43) { //43(+): Session创建失败
                                Log.e(TAG, "SESSION 创建失败!");
                            }
                        }
                        break;

                    case 68://更新基本的配置信息
                        // Runs the full resend, used at start-up and by a cancel that restored
                        // values.
                        activity.freshConfigInfo();
                        break;
                    case 18://服务器返回错误
                        activity.hideProgress();
                        ToastUtils.showShort(R.string.netError);
                        break;
                    case 19://服务器返回超时
                        activity.hideProgress();
                        ToastUtils.showShort(R.string.netTimeout);
                        break;
                    case 88:
                        activity.hideProgress();
                        // The progress display is hidden before the exit dialog is shown.
                        activity.showExitDialog();
                        break;
                    case 95:
                        activity.onNetLost();
                        break;
                }
            }
        }
    }
}
