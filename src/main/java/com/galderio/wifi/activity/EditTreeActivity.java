/*
 * Edits one lighting theme on the connected device and shows a live preview of it. onCreate looks
 * up the theme entity by the name in the launching intent, records the mode's brightness, speed,
 * other value, colors and selection, and draws the mode on stv1 through mGallery. The editor
 * panels change the mode's ModeStatus and send each change to the device through udpReq as it
 * happens. Cancel puts the recorded values back and sends them again, while apply just closes with
 * RESULT_OK. MyHandler handles device replies and network events, and a repeating runnable redraws
 * the preview while the screen is visible.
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
import android.widget.Button;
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
import com.galderio.utils.Constant;
import com.galderio.widget.BitmapScrollPicker;
import com.galderio.widget.SwitchButton;
import com.galderio.wifi.adapter.ColorEditAdapter;
import com.galderio.wifi.data.DataEntity;
import com.galderio.wifi.data.Dot;
import com.galderio.wifi.data.ModeStatus;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.Gallery;
import com.galderio.wifi.utils.treeConstant;
import com.galderio.wifi.widget.ColorGridView;
import com.galderio.wifi.widget.ColorPickerView;
import com.galderio.wifi.widget.SolidTreeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the click listener for iv_edit and the editor buttons, which compiles only
 * because BaseActivity is a View.OnClickListener, so every click arrives in the onClick override
 * below.
 */
public class EditTreeActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = EditTreeActivity.class.getSimpleName();

    private SolidTreeView stv1;
    private BitmapScrollPicker hsv_colors;
    /**
     * Values recorded in onCreate: isSettingsChanged compares the mode against them, and
     * hide_editor0 writes them back when the user cancels.
     */
    private List<Integer> oldColors = new ArrayList<>();
    private int oldSelected;
    private int oldBrightness;
    private int oldSpeed;
    private int oldOther;
    /**
     * Set only when the ENABLE_SCREEN_SWITCH setting is on and the switch is turned off; while it
     * is true the runnable skips preview redraws.
     */
    private boolean isPause;
    /**
     * Set when cancel had to resend restored values, so the editor panels stay open until a
     * successful 57 or 58 reply reaches setHideAllEditor.
     */
    private boolean isHideAllEditor;

    private DataEntity entity;
    private Gallery mGallery;
    private ScrollView ll_edit0;
    private ScrollView ll_edit1;
    private ColorEditAdapter listAdapter0;
    /**
     * Colors being composed in the add-color panel, where a 0 entry is an empty slot that apply1
     * skips.
     */
    private final List<Integer>  listDatas0 = new ArrayList<>();
    private Button alphaBtn;
    private LinearLayout ll_btn_color2;



    /**
     * True only between onResume and onPause; the runnable stops rescheduling itself once it sees
     * false.
     */
    private boolean isVisibleToUser = false;

    private MyHandler mHandler;

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Back returns the theme name with RESULT_CANCELED, the same result as the toolbar home
        // button.
        Intent intent = new Intent();
        intent.putExtra("name", entity.getThemeName());
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }


    /**
     * Returns the device's status entry for mode, falling back to entry 0 when mode is past the
     * end; for example, mode 9 with 8 entries gives entry 0.
     */
    private ModeStatus getCurrentModeStatus(int mode) {
        ModeStatus[] modeStatus = udpReq.getmDeviceInfo().getmModeStatus();
        return modeStatus[mode >= modeStatus.length ? 0 : mode];
    }

    /**
     * Finds the index in the mode's color list of the entry that equals the current colors in
     * length and in the low 24 bits of every value. If no entry matches, it appends the current
     * colors and returns the new last index. It returns -1 only when the entity has no colors
     * (getColorNumbers() is 0 or less), because then the search is skipped.
     */
    private int seekDefaultSelected() {
        int result = -1;
        ModeStatus modeStatus = getCurrentModeStatus(entity.getCmd());
        List<Integer> colors = modeStatus.getColors();
        if(entity.getColorNumbers()>0) {
            List<List<Integer>> _dataList = modeStatus.getColorslist();

            for (int index = 0; index < _dataList.size(); index++) {
                List<Integer> colorss = _dataList.get(index);
                if (colors.size() == colorss.size()) {
                    int j = 0;
                    for (; j < colors.size(); j++) {
                        // The top byte is masked off, so 0xFF112233 and 0x00112233 count as the
                        // same color.
                        if ((colors.get(j)&0xffffff) != (colorss.get(j)&0xffffff)) {
                            break;
                        }
                    }
                    // j reaches the size only when the loop ran without a break, meaning every
                    // color matched.
                    if (j == colors.size()) {
                        Log.d("traceSync", "found colors int list: index = " + index);
                        return index;
                    }
                }
            }
            // Not in the list yet: append the current colors as a new entry
            if (result == -1) {
                // Adds to the list returned by getColorslist, so the picker built in btn_editor
                // from the same getter can show this entry at the returned index.
                _dataList.add(colors);
                result = _dataList.size() - 1;
            }
        }
        // Reached with -1 only when the entity has no colors.
        if(result == -1)
            Log.e("traceSync", "not found colors int list index = " + result);
        return result;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_edit_tree);
        // Created before anything below posts to it, since message 68 is sent later in this
        // method.
        mHandler = new MyHandler(this);
        isPause = false;
        isHideAllEditor = false;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(udpReq.getDevice_name());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SwitchButton switchButton = findViewById(R.id.switchButton);
        int currentMode = udpReq.getmDeviceInfo().getCurrentMode();
        // The listener is removed before setChecked so that setting the initial state does not run
        // onCheckedChanged and send a switch command; it is attached again afterwards.
        switchButton.setOnCheckedChangeListener(null);
        // Bit 0x80 of the current mode marks the lights as switched off. The switch is checked
        // only while that bit is clear.
        switchButton.setChecked((currentMode & 0x80) != 0x80);
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setOnCheckedChangeListener(this);

        ll_edit0 = findViewById(R.id.ll_edit0);
        ll_edit1 = findViewById(R.id.ll_edit1);
        ll_btn_color2 = findViewById(R.id.ll_btn_color2);
        alphaBtn = findViewById(R.id.alphaBtn);
        ImageView iv_edit = findViewById(R.id.iv_edit);
        stv1 = findViewById(R.id.stv1);
        Intent intent = getIntent();
        boolean b = false;
        if (intent != null) {
            String themeName = intent.getStringExtra("name");
            Log.e("LightShowsFragment", "onCreate queryDataEntity themeName = " + themeName);
            // A null result means there is no theme by that name for this device, and the screen
            // closes below.
            entity = App.getApp().queryDataEntity(themeName, udpReq.getmDeviceInfo());
            mGallery = App.getApp().getGallery();
            if (entity != null) {
                b = true;
                ModeStatus modeStatus = getCurrentModeStatus(entity.getCmd());
                // The matching index is computed and stored in the mode first, so the picker opens
                // on the entry that holds the current colors.
                oldSelected = seekDefaultSelected();
                modeStatus.setSelected(oldSelected);

                // The values recorded here are the ones cancel restores, and they are taken after
                // the selection has been fixed above.
                oldColors = Constant.deepCopy(modeStatus.getColors());
                Log.d("traceSync", TAG + " onCreate: Mode = " + entity.getCmd() + ", colors = " + EspUtils.printList(modeStatus.getColors()));

                oldBrightness = modeStatus.getBrightness();
                oldSpeed = modeStatus.getSpeed();
                oldOther = modeStatus.getOther();

                mGallery.setDisplay(modeStatus, entity.getColorNumbers());
                mGallery.freshFrame(stv1);
                ArrayList<Dot> viewMap = treeConstant.getBasePointMap(udpReq.getDeviceType());
                if (viewMap != null)
                    stv1.setViewMap(viewMap);
                stv1.setTitle(entity.getThemeName());
                // Message 68 makes the handler call freshConfigInfo, so the mode values are pushed
                // to the device after onCreate has returned instead of inside it.
                mHandler.sendEmptyMessage(68);
            } else {
                Log.e("LightShowsFragment", "onCreate queryDataEntity entity = null");
            }
        }
        // Without an intent or a matching entity, the screen finishes with RESULT_CANCELED.
        // finish() does not return from onCreate, so the click listener below is still attached.
        if (!b) {
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
        }
        iv_edit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        isVisibleToUser = true;
        // Replies are routed to this handler only while the screen is resumed, and onPause
        // detaches it again.
        udpReq.setHandler(mHandler);
        App.getApp().setMeshHandler(mHandler);
        // The first preview refresh runs 200 ms after resuming, and the runnable then reposts
        // itself.
        handler.postDelayed(runnable, 200);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        isVisibleToUser = false;
        // Stops the refresh loop and drops any pending message 19, so no timeout toast shows after
        // leaving.
        handler.removeCallbacks(runnable);
        hideProgress();
        App.getApp().setMeshHandler(null);
        if (mHandler != null)
            mHandler.removeMessages(19);
        if(udpReq != null)
            udpReq.setHandler(null);
        super.onPause();
    }

    /**
     * Returns the first difference found: 1 for brightness, 2 for speed, 3 for other, 4 for color
     * count and 5 for a color value (compared on the low 24 bits); 0 means nothing changed. Colors
     * are checked only when the entity has colors, and callers only test whether the result is
     * greater than 0.
     */
    private int isSettingsChanged(){
        ModeStatus modeStatus = getCurrentModeStatus(entity.getCmd());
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
            if (modeStatus.getColors().size() != oldColors.size()) {
                Log.e("traceSync", "isSettingsChanged colors().size");
                return 4;
            }
            List<Integer> _cs = modeStatus.getColors();
            for (int index = 0; index < _cs.size(); index++) {
                // The sizes were checked as equal just above, so each index is also valid for
                // oldColors.
                if ((_cs.get(index)&0xffffff) != (oldColors.get(index)&0xffffff)) {
                    Log.e("traceSync", "isSettingsChanged colors");
                    return 5;
                }
            }
        }
        return 0;
    }

    /**
     * Cancel path for the main panel. If anything changed, it writes the recorded values back,
     * redraws the preview, sends 68 to resend them to the device and keeps the panels open with
     * isHideAllEditor set. If nothing changed, it hides both panels at once.
     */
    private void hide_editor0(){
        Log.d("traceSync", "hide_editor0 oldSelected = " + oldSelected);

        ModeStatus modeStatus = getCurrentModeStatus(entity.getCmd());
        int i = isSettingsChanged();
        if (i > 0) {
            modeStatus.setBrightness(oldBrightness);
            modeStatus.setSpeed(oldSpeed);
            modeStatus.setOther(oldOther);
            modeStatus.setColors(Constant.deepCopy(oldColors));
            modeStatus.setSelected(oldSelected);
        }
        mGallery.setDisplay(modeStatus, entity.getColorNumbers());
        mGallery.freshFrame(stv1);
        if (i >0) {
            mHandler.sendEmptyMessage(68);
            isHideAllEditor = true;
        }
        else {
            ll_edit0.setVisibility(View.INVISIBLE);
            ll_edit1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called on successful 57 and 58 replies; it hides the panels only when cancel has set the
     * flag, then clears the flag so later replies leave the panels alone.
     */
    private void setHideAllEditor(){
        if(isHideAllEditor) {
            ll_edit0.setVisibility(View.INVISIBLE);
            ll_edit1.setVisibility(View.INVISIBLE);
            isHideAllEditor = false;
        }
    }

    /**
     * fromUser is ignored, so any change of progress sends the full mode parameters right away,
     * not only a drag by the user. Each case changes one field and then sends speed, brightness
     * and other together.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ModeStatus modeStatus = getCurrentModeStatus(entity.getCmd());
        switch (seekBar.getId()) {
            case R.id.sb_brightness:
                modeStatus.setBrightness(progress);
                udpReq.treeSetMode(entity.getCmd(), modeStatus.getSpeed(),
                        modeStatus.getBrightness(), modeStatus.getOther(), 0, false);
                break;
            case R.id.sb_speed:
                modeStatus.setSpeed(progress);
                udpReq.treeSetMode(entity.getCmd(), modeStatus.getSpeed(),
                        modeStatus.getBrightness(), modeStatus.getOther(), 0, false);
                break;
            case R.id.sb_other:
                modeStatus.setOther(progress);
                udpReq.treeSetMode(entity.getCmd(), modeStatus.getSpeed(),
                        modeStatus.getBrightness(), modeStatus.getOther(), 0, false);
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
     * When the ENABLE_SCREEN_SWITCH setting is on, turning the switch off pauses the preview and
     * shows alphaBtn. The current mode is then updated locally before the command is sent. On
     * keeps only the low 5 bits, for example 0x83 becomes 0x03. Off sets 0x80, for example 0x03
     * becomes 0x83. A progress dialog stays up until a reply in MyHandler or a timeout hides it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (App.getApp().getSettings0("ENABLE_SCREEN_SWITCH")){
            if (isChecked) {
                isPause = false;
                alphaBtn.setVisibility(View.GONE);
            } else {
                isPause = true;
                alphaBtn.setVisibility(View.VISIBLE);
            }
        }
        showProgress();
        deviceInfo deviceInfo = udpReq.getmDeviceInfo();
        int currentMode = deviceInfo.getCurrentMode();
        if (isChecked)
            currentMode = currentMode&0x1f;
        else
            currentMode = 0x80|currentMode;
        deviceInfo.setCurrentMode(currentMode);
        udpReq.treeSetSwitch(isChecked ? 1 : 0, udpReq.getmDeviceInfo());
    }


    /**
     * The toolbar home button behaves like back and returns the theme name with RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("name", entity.getThemeName());
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every change has already been sent to the device as it was made, so bt_apply only closes
     * with RESULT_OK and the theme name. bt_cancel1 throws away the colors being composed and
     * returns to the main panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit:
                btn_editor();
                break;
            case R.id.iv_addcolor:
                addColor(this);
                break;
            case R.id.iv_deletecolor:
                hsv_colors.delData1();
                break;
            case R.id.bt_cancel1:
                listDatas0.clear();
                ll_edit0.setVisibility(View.VISIBLE);
                ll_edit1.setVisibility(View.INVISIBLE);
                break;
            case R.id.bt_apply1:
                apply1();
                break;
            case R.id.bt_cancel:
                hide_editor0();
                break;
            case R.id.bt_apply: {
                Intent intent = new Intent();
                intent.putExtra("name", entity.getThemeName());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    /**
     * Opens the main panel. Bits of layMode choose which controls are shown: 8 for brightness, 4
     * for speed, 2 for other and 1 for colors. For example, layMode 10 (binary 1010) shows
     * brightness and other and hides speed and colors. Each slider is set from the mode before its
     * listener is attached, and this code never makes a hidden section visible again.
     */
    private void btn_editor() {
        ll_edit0.setVisibility(View.VISIBLE);
        ll_edit1.setVisibility(View.INVISIBLE);
        int layMode = entity.getLayMode();
        ModeStatus modeStatus = getCurrentModeStatus(entity.getCmd());

        LinearLayout ll_brightness = findViewById(R.id.ll_brightness);
        if ((layMode & 8) == 0) {
            ll_brightness.setVisibility(View.GONE);
        } else {
            SeekBar mSeekBar = findViewById(R.id.sb_brightness);
            mSeekBar.setProgress(modeStatus.getBrightness());
            mSeekBar.setOnSeekBarChangeListener(this);
        }

        LinearLayout ll_speed = findViewById(R.id.ll_speed);
        if ((layMode & 4) == 0) {
            ll_speed.setVisibility(View.GONE);
        } else {
            SeekBar sb_speed = findViewById(R.id.sb_speed);
            sb_speed.setProgress(modeStatus.getSpeed());
            sb_speed.setOnSeekBarChangeListener(this);
        }

        LinearLayout ll_other = findViewById(R.id.ll_other);
        if ((layMode & 2) == 0) {
            ll_other.setVisibility(View.GONE);
        } else {
            TextView tv_other_title = findViewById(R.id.other_title);
            tv_other_title.setText(entity.getBarTitle());
            SeekBar sb_other = findViewById(R.id.sb_other);
            sb_other.setProgress(modeStatus.getOther());
            sb_other.setOnSeekBarChangeListener(this);
        }
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_apply).setOnClickListener(this);
        LinearLayout ll_color = findViewById(R.id.ll_color);
        if ((layMode & 1) == 0) {
            ll_color.setVisibility(View.GONE);
        } else {
            hsv_colors = findViewById(R.id.hsv_colors);
            if (hsv_colors != null) {
                hsv_colors.setCanTap(true);
                // ll_btn_color2 is shown only for picker positions at or past the mode's default
                // list size. The chosen entry is then sent to the device and written into the
                // mode.
                hsv_colors.setOnSelectedListener((pickerView, position) -> {
                    if (position >= getCurrentModeStatus(entity.getCmd()).getDefaultColorListSize())
                        ll_btn_color2.setVisibility(View.VISIBLE);
                    else
                        ll_btn_color2.setVisibility(View.GONE);
                    invalidSelected(position);
                });
                hsv_colors.setData1(modeStatus.getColorslist(),modeStatus.getSelected(),270.0F);
            }
            ImageView iv_addcolor = findViewById(R.id.iv_addcolor);
            if (iv_addcolor != null)
                iv_addcolor.setOnClickListener(this);
            ImageView iv_deletecolor = findViewById(R.id.iv_deletecolor);
            if (iv_deletecolor != null)
                iv_deletecolor.setOnClickListener(this);
            freshll_btn_color2();
        }
    }

    /**
     * ll_btn_color2 is visible only when the selection lies at or above the default size and below
     * the list size. For example, with default size 6 and list size 8, selection 7 shows it, while
     * 5 or 8 hides it.
     */
    private void freshll_btn_color2(){
        ModeStatus modeStatus = getCurrentModeStatus(entity.getCmd());
        if (modeStatus.getSelected() >= modeStatus.getDefaultColorListSize())
            if (modeStatus.getSelected() >= modeStatus.getColorslist().size()){
                ll_btn_color2.setVisibility(View.GONE);
            }else {
                ll_btn_color2.setVisibility(View.VISIBLE);
            }
        else
            ll_btn_color2.setVisibility(View.GONE);
    }

    /**
     * Shows the progress dialog and sends the picker's selected colors to the device. It then
     * copies the selection, those colors and the picker's whole list into the mode and redraws the
     * preview, so the mode matches what was sent.
     */
    private void invalidSelected(int position){
        List<Integer> c = hsv_colors.getSelectedItem1();
        showProgress();
        udpReq.treeSetColor(entity.getCmd(), c.size(), c, udpReq.getmDeviceInfo());
        ModeStatus modeStatus = getCurrentModeStatus(entity.getCmd());
        modeStatus.setSelected(position);
        modeStatus.setColors(c);
        modeStatus.setColorslist(hsv_colors.getData1());
        mGallery.setDisplay(modeStatus, entity.getColorNumbers());
        mGallery.freshFrame(stv1);
    }

    /**
     * When the device reports a version and compareVersions("0.2.13", version) is false, it sends
     * mode parameters and colors in one command. Otherwise, including when there is no version, it
     * sends only the mode parameters, with true as the last argument. A successful 56 reply later
     * calls freshColor.
     */
    private void freshConfigInfo(){
        showProgress();
        ModeStatus modeStatus = getCurrentModeStatus(entity.getCmd());
        String version = udpReq.getmDeviceInfo().getVersion();
        if((version != null) && !EspUtils.compareVersions("0.2.13", version))
            udpReq.treeSetModeColor(entity.getCmd(), modeStatus.getSpeed(),
                    modeStatus.getBrightness(), modeStatus.getOther(),
                    modeStatus.getColors().size(), modeStatus.getColors(), udpReq.getmDeviceInfo());
        else
            udpReq.treeSetMode(entity.getCmd(), modeStatus.getSpeed(),
                modeStatus.getBrightness(), modeStatus.getOther(), 0, true);
    }

    /**
     * index comes from the second byte of a reply, and indexes past the device list are ignored.
     * The device's current mode is reduced to its low 5 bits, so 0x85 gives mode 5, and a mode
     * past the status array falls back to 0. That mode's colors are then sent to the device.
     */
    private void freshColor(int index){
        if (index >= udpReq.getDeviceInfo().size())
            return;
        deviceInfo deviceInfo = udpReq.getmDeviceInfo(index);
        int mode = deviceInfo.getCurrentMode();
        mode = mode&0x1f;
        ModeStatus[] modeStatus = deviceInfo.getmModeStatus();
        mode = (mode >= modeStatus.length) ? 0 : mode;
        udpReq.treeSetColor(mode, modeStatus[mode].getColors().size(), modeStatus[mode].getColors(), deviceInfo);
    }

    private void showProgress() {
        showProgress(R.string.loading_dialog_text1, 6000);
    }


    /**
     * Drops the 0 slots, then accepts the colors only in two cases: exactly 1 color when the
     * entity takes 1, or up to 15 colors when it takes 15. For example, an entity taking 15 with
     * [0, red, blue] accepts two colors, while an entity taking 1 with two colors shows an error.
     * After an accepted add, the screen returns to the main panel and sends the picker's selected
     * entry.
     */
    private void apply1() {
        Log.d("traceSync", "apply1");
        boolean isCan = false;
        List<Integer> colos = new ArrayList<>();
        for (Integer integer : listDatas0) {
            if(integer == 0)
                continue;
            colos.add(integer);
        }
        if(colos.size() >0){
            if ((entity.getColorNumbers() == 1)&&
                    (colos.size() == 1)) {
                isCan = true;
                hsv_colors.addDagta1(colos);
            }
            if ((entity.getColorNumbers() == 15)&&
                    (colos.size() <= 15)) {
                isCan = true;
                hsv_colors.addDagta1(colos);
            }
            if (isCan) {
                ll_edit0.setVisibility(View.VISIBLE);
                ll_edit1.setVisibility(View.INVISIBLE);
                invalidSelected(hsv_colors.getSelectedPosition());
                freshll_btn_color2();
            } else {
                ToastUtils.showShort(R.string.error_color_number);
            }

        }else {
            ToastUtils.showShort(R.string.error_color_number1);
        }
    }

    /**
     * Switches to the color panel and starts the list with one empty slot, then builds the grid
     * adapter from the entity's color count and the screen width.
     */
    private void addColor(Context context) {
        ll_edit0.setVisibility(View.INVISIBLE);
        ll_edit1.setVisibility(View.VISIBLE);
        ColorGridView gridView = findViewById(R.id.rv_color);
        listDatas0.clear();
        listDatas0.add(0);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        listAdapter0 = new ColorEditAdapter(context,entity.getColorNumbers(),listDatas0,screenWidth);
        gridView.setAdapter(listAdapter0);
        // Clicking a filled slot checks it. Clicking the empty first slot adds an item when it is
        // the only slot and removes one otherwise. Clicking an empty last slot adds an item.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (listDatas0.get(position) != 0) {
                listAdapter0.setItemChecked(position);
            } else {
                if (position == 0) {
                    if (1 == listDatas0.size())
                        listAdapter0.addItem(-1);
                    else
                        listAdapter0.removeItem();
                } else if (position == (listDatas0.size() - 1)) {
                    listAdapter0.addItem(-1);
                }
            }
        });

        ColorPickerView mSelectColorView = findViewById(R.id.cp_select);
        // Each color update from the picker goes to listAdapter0.setColor.
        mSelectColorView.setOnUpdateColorListener(rgb -> listAdapter0.setColor(rgb));
        findViewById(R.id.bt_cancel1).setOnClickListener(this);
        findViewById(R.id.bt_apply1).setOnClickListener(this);

    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity alive; once the activity is gone, messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<EditTreeActivity> mActivity;

        MyHandler(EditTreeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EditTreeActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            // 18 and 19 hide the progress dialog and show a network error or timeout toast. 29
            // carries a device reply. 68 resends the mode settings, 95 closes the screen after a
            // network loss and 88 shows the exit dialog.
            switch (msg.what) {
                case 18:
                    theActivity.hideProgress();
                    ToastUtils.showShort(R.string.netError);
                    break;
                case 19:
                    theActivity.hideProgress();
                    ToastUtils.showShort(R.string.netTimeout);
                    break;
                case 29:
                    udpEcho udpEcho = null;
                    try {
                        // A failed cast is logged and leaves udpEcho null, and so does a null obj;
                        // both cases end handling below.
                        udpEcho = (udpEcho) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (udpEcho == null)
                        break;
                    // The low byte of index holds the session and the next byte holds the device
                    // index. For example, 0x0238 gives session 0x38, which is 56, and device index
                    // 2.
                    int status = udpEcho.getIndex().intValue();
                    int session = status & 0xff;
                    int index = (status >>8) & 0xff;

                    long errcode = udpEcho.getCode();
                    Log.e(TAG,"errcode = "+ errcode);
                    // Replies with a code below 0 or above 300 are only logged and otherwise
                    // ignored. Code 34 rebuilds the sessions instead of handling the reply.
                    if (errcode > 300 ||
                            errcode < 0) {
                        if (session == 43)
                            Log.e(TAG, "SESSION 创建失败!");
                        break;
                    }
                    if(errcode==34) {
                        theActivity.invalidAllSession();
                        theActivity.createSessions(0);
                        break;
                    }

                    // In the cases below, msg.arg1 == 0 takes the success branch and any other
                    // value goes to the common error printer. The Base64 payloads are decoded only
                    // so they can be logged.
                    switch (session) {
                        case 43:
                            theActivity.success_session(udpEcho.getSession(), index);
                            break;
                        case 45:
                            String payload = udpEcho.getPayload();
                            if(payload != null) {
                                byte[] ackStatus = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                Log.i(TAG, "decode payload = " + ByteUtil.toHexString(ackStatus));
                            }
                            else {
                                Log.e(TAG, "transfer session no payload.");
                            }
                            break;
                        case 54:
                            if (msg.arg1 == 0) {
                                payload = udpEcho.getPayload();
                                if(payload != null) {
                                    byte[] ackStatus = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                    if (ackStatus != null && ackStatus.length > 0)
                                        Log.e(TAG, "获取WiFi设备单个模式状态的回复:" + ByteUtil.toHexString(ackStatus));
                                }
                            } else {
                                EspUtils.commonHandlerprinf(msg,TAG,"获取WiFi设备单个模式状态", udpEcho.getPayload());
                            }
                            break;
                        case 55:
                            if (msg.arg1 == 0) {
                                payload = udpEcho.getPayload();
                                if(payload != null) {
                                    byte[] ackStatus = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                    if (ackStatus != null && ackStatus.length > 0)
                                        Log.d(TAG, "WiFi设备开关的回复:" + ByteUtil.toHexString(ackStatus));
                                }
                            } else {
                                EspUtils.commonHandlerprinf(msg,TAG,"WiFi设备开关", udpEcho.getPayload());
                            }
                            theActivity.hideProgress();
                            break;
                        case 56:
                            if (msg.arg1 == 0){
                                payload = udpEcho.getPayload();
                                if(payload != null) {
                                    byte[] ackStatus = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                    if (ackStatus != null && ackStatus.length > 0)
                                        Log.d(TAG, "WiFi设备模式基本参数设置的回复:" + ByteUtil.toHexString(ackStatus));
                                }
                                // After mode parameters are set successfully, the colors for the
                                // replying device's current mode are sent as a follow-up.
                                theActivity.freshColor(index);
                            } else {
                                EspUtils.commonHandlerprinf(msg,TAG,"WiFi设备模式基本参数设置", udpEcho.getPayload());
                            }
                            theActivity.hideProgress();
                            break;
                        case 57:
                            if (msg.arg1 == 0) {
                                // Closes the editor panels if a cancel was waiting for this reply.
                                theActivity.setHideAllEditor();
                                payload = udpEcho.getPayload();
                                if(payload != null) {
                                    byte[] ackStatus = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                    if (ackStatus != null && ackStatus.length > 0)
                                        Log.d(TAG, "WiFi设备模式颜色设置的回复:" + ByteUtil.toHexString(ackStatus));
                                }
                            } else {
                                EspUtils.commonHandlerprinf(msg,TAG,"WiFi设备模式颜色设置", udpEcho.getPayload());
                            }
                            theActivity.hideProgress();
                            break;
                        case 58:
                            if (msg.arg1 == 0){
                                theActivity.setHideAllEditor();
                                payload = udpEcho.getPayload();
                                if(payload != null) {
                                    byte[] ackStatus = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                    if (ackStatus != null && ackStatus.length > 0)
                                        Log.d(TAG, "WiFi设备模式&颜色设置的回复:" + ByteUtil.toHexString(ackStatus));
                                }
                            } else {
                                EspUtils.commonHandlerprinf(msg,TAG,"WiFi设备模式&颜色设置", udpEcho.getPayload());
                            }
                            theActivity.hideProgress();
                            break;
                        default:
                            Log.d(TAG, "Received index = " + session + ", code = " + udpEcho.getCode());
                            break;
                    }
                    break;
                case 68:
                    theActivity.freshConfigInfo();
                    break;
                case 95:
                    theActivity.onNetLost();
                    break;
                case 88:
                    theActivity.showExitDialog();
                    break;
            }
        }
    }

    /**
     * Asks the app to refresh on the next screen and closes this one with RESULT_CANCELED and no
     * theme name.
     */
    private void onNetLost() {
        this.hideProgress();
        App.getApp().setForceRefresh(true);
        setResult(RESULT_CANCELED,new Intent());
        this.finish();
    }


    /**
     * Created during construction on the main thread, so the runnable runs on the UI thread and
     * can draw stv1.
     */
    private final Handler handler = new Handler();

    /**
     * Redraws the preview unless paused, then reposts itself after entity.getIntervals()
     * milliseconds while the screen is still visible. With an interval of 0 or less it runs only
     * once per onResume.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isVisibleToUser) {
                if (!isPause)
                    mGallery.freshFrame(stv1);
                if (entity.getIntervals() > 0)
                    handler.postDelayed(this, entity.getIntervals());
            }
        }
    };


}
