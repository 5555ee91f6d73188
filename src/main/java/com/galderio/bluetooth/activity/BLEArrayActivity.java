/*
 * Drives a control screen for a group of Bluetooth lighting devices of one type. The screen can
 * address every device of the type at once, with device and batch 0, or a single device picked in
 * a horizontal icon row. onCreate runs init_view, init, init_iconList and init_listener in that
 * order: intent values and views come first, then the device list and dropdowns, then the initial
 * selection, and listeners last. Mode, color and brightness widgets feed SendColorCmd, which sends
 * through the Commands singleton, stores the values through App and restarts a FreshTimerTask.
 * That task gets MyHandler, whose messages redraw the preview or reload the device list.
 * modeIndex, the isSelected flags in DevicesList and the checked state of ctv_all are the shared
 * state every step reads.
 */
package com.galderio.bluetooth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.bluetooth.adapter.BLEArrayAdapter;
import com.galderio.bluetooth.data.ColorData;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.Commands;
import com.galderio.bluetooth.utils.FreshTimerTask;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.bluetooth.widget.DropdownButton1;
import com.galderio.bluetooth.widget.IconNumberView;
import com.galderio.bluetooth.widget.SolidStripeView;
import com.galderio.widget.BitmapScrollPicker;
import com.galderio.widget.SwitchButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class BLEArrayActivity extends BaseActivity {
    private static final String TAG = BLEArrayActivity.class.getSimpleName();

    private DropdownButton1 db_mode_name, db_color_name, db_timer_name;
    private IconNumberView ctv_all;
    private ImageView iv_left_arrow, iv_right_arrow;
    private BitmapScrollPicker hsv_colors;
    private List<DeviceModel> DevicesList;
    private RecyclerView rv_icons;
    private BLEArrayAdapter adapter;
    private Button alphaBtn;
    private SwitchButton switchButton;
    private SeekBar sb_brightness;
    private MyHandler mHandler;
    /**
     * Position in modeTextList. Values below 3 are show patterns sent with showView as modeIndex +
     * 1; values of 3 and above are command modes sent with commondMode as modeIndex - 2, so
     * modeIndex 4 sends mode 2.
     */
    private int modeIndex;
    /**
     * Read from the intent with a default of 0; the value 900 switches the device list to
     * getChasingDevices, and 900 and 64 both enable the chasing row.
     */
    private int typeId;
    private List<String> modeTextList;
    private ArrayList<Bitmap> colorBitmaps;
    private ArrayList<Bitmap> showBitmaps;
    /**
     * Identifier of the device tapped on the previous screen; init_iconList marks the device with
     * an equal getDeviceSTId as selected.
     */
    private String deviceSTId;

    private LinearLayout ll_brightness, ll_chasing, ll_timer, ll_color;
    /**
     * Device count last written to the ctv_all badge, so freshBadgeView0 redraws the badge only
     * when the count differs.
     */
    private int oldSize ;

    /**
     * Becomes true once a FreshTimerTask has been scheduled; setStripeInfo and onDestroy call
     * cancel only when it is set, because mFreshTimerTask stays null until then.
     */
    private boolean isOnFresh;
    private Timer freshTimer;
    private FreshTimerTask mFreshTimerTask;
    private SolidStripeView ssv_preview;
    /**
     * Taken from the "all" extra; when true the screen starts with every device addressed at once
     * instead of one device.
     */
    private boolean defaultChecked;

    private TextView tv_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_array);
        // The order matters: init reads typeId and views bound here, init_iconList needs
        // DevicesList from init, and the seek bar listener is added last, so the setProgress call
        // made during setup does not send a command.
        init_view();
        init();
        init_iconList();
        init_listener();
    }

    private void init_view() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        Intent intent = getIntent();
        deviceSTId = intent.getStringExtra("deviceSTId");
        typeId = intent.getIntExtra("typeId", 0);
        defaultChecked = intent.getBooleanExtra("all", false);
        // The toolbar title is the App's name for this device type.
        toolbar.setTitle(App.getApp().getTypesOfNameDevice(typeId));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        db_mode_name = findViewById(R.id.db_mode_name);
        db_color_name = findViewById(R.id.db_color_name);
        db_timer_name = findViewById(R.id.db_timer_name);

        tv_settings = findViewById(R.id.tv_settings);

        ctv_all = findViewById(R.id.ctv_all);
        iv_left_arrow = findViewById(R.id.iv_leftarrow);
        iv_right_arrow = findViewById(R.id.iv_rightarrow);

        hsv_colors = findViewById(R.id.hsv_colors);
        rv_icons = findViewById(R.id.rv_icons);
        alphaBtn = findViewById(R.id.alphaBtn);
        switchButton = findViewById(R.id.switchButton);
        sb_brightness = findViewById(R.id.sb_brightness);

        ll_color = findViewById(R.id.ll_color);
        ll_chasing = findViewById(R.id.ll_chasing);
        ll_brightness = findViewById(R.id.ll_brightness);
        ll_timer = findViewById(R.id.ll_timer);
        ssv_preview = findViewById(R.id.ssv_preview);
    }

    /**
     * Uses View.INVISIBLE, so the row keeps its space. With all devices addressed, the row is
     * hidden when every device of the type is old; otherwise it shows only for command modes
     * (modeIndex of 3 or more). With one device addressed, the first selected device decides:
     * batchId below 48 hides it, otherwise the same mode rule applies. With nothing selected the
     * row is hidden.
     */
    private void setBrightnessLayout(){
        if(ctv_all.isChecked()){
            if(App.getApp().isAllOldDevice(typeId)){
                ll_brightness.setVisibility(View.INVISIBLE);
            } else{
                if(modeIndex >= 3) {
                    ll_brightness.setVisibility(View.VISIBLE);
                }else{
                    ll_brightness.setVisibility(View.INVISIBLE);
                }
            }
        }else{
            for (DeviceModel data : DevicesList) {// only get the first selected.
                if (data.getIsSelected()) {
                    if (data.getBatchId() < 48) {
                        ll_brightness.setVisibility(View.INVISIBLE);
                    } else {
                        if (modeIndex >= 3) {
                            ll_brightness.setVisibility(View.VISIBLE);
                        } else {
                            ll_brightness.setVisibility(View.INVISIBLE);
                        }
                    }
                    return;
                }
            }
            ll_brightness.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the old or new mode list and clamps modeIndex to its last entry before filling the
     * dropdown. For example, with a five-entry list a saved modeIndex of 7 becomes 4.
     */
    private void setModeTextList(){
        // should according to old device or new device
        if(!ctv_all.isChecked()) {
            for (DeviceModel data : DevicesList) {
                if (data.getIsSelected()) {
                    // A batchId below 48 takes the old list, matching the old/new split used for
                    // brightness and the timer.
                    if(data.getBatchId() < 48) {
                        modeTextList = ColorData.getOldExpandModeText();
                    } else {
                        modeTextList = ColorData.getNewExpandModeText();
                    }
                    if(modeIndex > (modeTextList.size() - 1)) modeIndex = modeTextList.size() - 1;
                    db_mode_name.setData(modeIndex, modeTextList);
                    return;
                }
            }
        }
        // Reached when all devices are addressed or no device is selected; the new list is used
        // only when every device of the type is new.
        if(App.getApp().isAllNewDevice(typeId))
            modeTextList = ColorData.getNewExpandModeText();
        else
            modeTextList = ColorData.getOldExpandModeText();
        if(modeIndex > (modeTextList.size() - 1)) modeIndex = modeTextList.size() - 1;
        db_mode_name.setData(modeIndex, modeTextList);
    }


    /**
     * Decodes both picker palettes once and creates the mode dropdown listener, the device list,
     * the timer dropdown and the preview timer.
     */
    private void init() {
        mHandler = new MyHandler(this);
        // get color:
        colorBitmaps = new ArrayList<>();
        // Loops over the color names but decodes from getSTsResID by the same index, so the two
        // lists must be at least equally long. Keeping the order aligned makes a picker position
        // equal a color dropdown position.
        for (int i = 0; i < ColorData.getSTs().size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ColorData.getSTsResID().get(i));
            colorBitmaps.add(bitmap);
        }

        showBitmaps = new ArrayList<>();
        for (int i = 0; i < ColorData.getShowResID().size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ColorData.getShowResID().get(i));
            showBitmaps.add(bitmap);
        }

        // The picker palette is reloaded only when the choice crosses the show/command boundary at
        // 3, and then it resets to color 0. For example, moving from mode 1 to mode 4 calls
        // initCommandColor(0), while moving from 4 to 5 keeps the current color.
        db_mode_name.setOnDropItemSelectListener(index -> {
            if(index >= 3){
                if(modeIndex < 3){
                    // current show -> command
                    initCommandColor(0);
                }
            }else{
                if(modeIndex >= 3){
                    // current command -> show
                    initShowColor(0);
                }
            }
            // Must be set before the three layout calls, which all read modeIndex.
            modeIndex = index;
            setColorLayout();
            setChasingLayout();
            setBrightnessLayout();
            SendColorCmd();
        });

        // Icon for the "all" button: the old resource when every device of the type is old,
        // otherwise the new one.
        int resId;
        if (App.getApp().isAllOldDevice(typeId)) {
            resId = App.getApp().getOldResID(typeId);
        } else {
            resId = App.getApp().getNewResID(typeId);
        }

        if (typeId == 900) {
            DevicesList = App.getApp().getChasingDevices(null);
            ctv_all.setNormalData(R.string.str_all, resId);
        } else {
            DevicesList = App.getApp().getNormalDevices(typeId, null);
            ctv_all.setNormalData(R.string.str_all, resId);
        }

        // Old-style timers send the dropdown index doubled and new-style timers send it unchanged,
        // so index 3 sends 6 or 3. Device and batch 0 are the same pair every all-devices command
        // in this class uses.
        if (!App.getApp().isAllNewDevice(typeId)) {
            db_timer_name.setData(0, ColorData.getTimerTextOld());
            db_timer_name.setOnDropItemSelectListener(index -> {
                Commands.getInstance().setTimer(0, 0, typeId, (byte) (index * 2));
            });
        } else {
            db_timer_name.setData(0, ColorData.getTimerText());
            db_timer_name.setOnDropItemSelectListener(index -> {
                Commands.getInstance().setTimer(0, 0, typeId, (byte) (index));
            });
        }

        // The timer row appears only when the ENABLE_BLE_ARRAY_TIMER setting is on.
        if(App.getApp().getSettings1("ENABLE_BLE_ARRAY_TIMER")){
            ll_timer.setVisibility(View.VISIBLE);
        }else{
            ll_timer.setVisibility(View.GONE);
        }


        oldSize = DevicesList.size() ;
        ctv_all.setBadgeCount(oldSize);

        isOnFresh = false;
        // One Timer lives for the whole activity. Each preview task is scheduled on it, and
        // onDestroy cancels it.
        freshTimer = new Timer();
    }

    /**
     * Compares the English mode label. "Color Band" and "Rainbow" hide the color row; every other
     * label shows it.
     */
    private void setColorLayout(){
        String firstModeString = modeTextList.get(modeIndex);
        if(firstModeString.equals("Color Band") || firstModeString.equals("Rainbow")){
            ll_color.setVisibility(View.GONE);
        }else {
            ll_color.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only types 900 and 64 can show the chasing row, and only for the four listed labels; every
     * other type always hides it.
     */
    private void setChasingLayout() {
        if (typeId == 900) {
            String firstModeString = modeTextList.get(modeIndex);
            if (firstModeString.equals("Rolling") || firstModeString.equals("Waves") || firstModeString.equals("Fireworks") || firstModeString.equals("Rainbow")) {
                ll_chasing.setVisibility(View.VISIBLE);
            } else {
                ll_chasing.setVisibility(View.GONE);
            }
        } else if (typeId == 64) {
            // music array
            String firstModeString = modeTextList.get(modeIndex);
            if (firstModeString.equals("Rolling") || firstModeString.equals("Waves") || firstModeString.equals("Fireworks") || firstModeString.equals("Rainbow")) {
                ll_chasing.setVisibility(View.VISIBLE);
            } else {
                ll_chasing.setVisibility(View.GONE);
            }
        } else {
            ll_chasing.setVisibility(View.GONE);
        }

    }

    /**
     * Restores the mode, color and brightness stored on d. setModeTextList runs first because it
     * may clamp modeIndex, and the clamped value is written back to d before the preview starts.
     * When called after init_listener, setProgress fires the seek bar listener, and so
     * SendColorCmd, if the value changes.
     */
    private void setDefaultSelected(DeviceModel d) {
        int defaultColorIndex = d.getColorIndex();
        int brightness = d.getBrightness();
        modeIndex = d.getModeIndex();

        setModeTextList();

        d.setModeIndex(modeIndex);

        setStripeInfo(modeIndex, defaultColorIndex, brightness);

        if (modeIndex >= 3) {
            initCommandColor(defaultColorIndex);
        } else {
            initShowColor(defaultColorIndex);
        }
        sb_brightness.setProgress(brightness);

        setChasingLayout();
        setColorLayout();
    }

    /**
     * Loads the command palette and replaces the color dropdown listener, so a dropdown pick moves
     * the picker and then sends.
     */
    private void initCommandColor(int defaultColorIndex) {
        hsv_colors.setData(colorBitmaps, defaultColorIndex);
        db_color_name.setData(defaultColorIndex, ColorData.getSTs());
        db_color_name.setOnDropItemSelectListener(position -> {
            hsv_colors.setSelectedPosition(position);
            SendColorCmd();
        });
    }

    /**
     * Same as initCommandColor, but with the show palette and show names.
     */
    private void initShowColor(int defaultColorIndex) {
        hsv_colors.setData(showBitmaps, defaultColorIndex);
        db_color_name.setData(defaultColorIndex, ColorData.getShowText());
        db_color_name.setOnDropItemSelectListener(index -> {
            hsv_colors.setSelectedPosition(index);
            SendColorCmd();
        });
    }


    /**
     * Used by the on/off switch: the given mode (255 or 0) is sent as it is instead of one derived
     * from modeIndex. The dropdown modeIndex is still what gets stored and previewed.
     */
    private void SendColorCmd0(int mode){
        modeIndex = db_mode_name.getSelectPosition();
        int colorIndex = db_color_name.getSelectPosition();
        int brightness = sb_brightness.getProgress();
        if (isAllChecked()) {
            Commands.getInstance().commondMode(0, 0, typeId, mode, colorIndex, brightness);
            setStripeInfo(modeIndex, colorIndex, brightness);
            App.getApp().updateDeviceModelByTypeID(modeIndex, colorIndex, brightness, typeId);
        } else {
            DeviceModel a = getSelected();
            if (a != null) {
                Commands.getInstance().commondMode(a.getDeviceId(), a.getBatchId(), a.getTypeId(), mode, colorIndex, brightness);
                setStripeInfo(modeIndex, colorIndex, brightness);
                App.getApp().updateDeviceModelByDeviceModel(modeIndex, colorIndex, brightness, a);
            }
        }
    }

    /**
     * Reads mode, color and brightness back from the widgets each time, so the widgets, not the
     * fields, decide what is sent, previewed and stored through App.
     */
    private void SendColorCmd() {
        modeIndex = db_mode_name.getSelectPosition();
        int colorIndex = db_color_name.getSelectPosition();
        int brightness = sb_brightness.getProgress();
        if (modeIndex < 3) {
            // show
            if (isAllChecked()) {
                // Show patterns are 1-based on the wire: modeIndex 0 sends 1.
                Commands.getInstance().showView(0, 0, typeId, modeIndex + 1, colorIndex);
                setStripeInfo(modeIndex, colorIndex, brightness);
                App.getApp().updateDeviceModelByTypeID(modeIndex, colorIndex, brightness, typeId);
            } else {
                // When neither all mode nor a selected device applies, nothing is sent or stored.
                DeviceModel a = getSelected();
                if (a != null) {
                    Commands.getInstance().showView(a.getDeviceId(), a.getBatchId(), a.getTypeId(), modeIndex + 1, colorIndex);
                    setStripeInfo(modeIndex, colorIndex, brightness);
                    App.getApp().updateDeviceModelByDeviceModel(modeIndex, colorIndex, brightness, a);
                }
            }
        } else {
            // command
            if (isAllChecked()) {
                // The command mode is offset by 2, so the first command entry, modeIndex 3, sends
                // 1.
                Commands.getInstance().commondMode(0, 0, typeId, modeIndex - 2, colorIndex, brightness);
                setStripeInfo(modeIndex, colorIndex, brightness);
                App.getApp().updateDeviceModelByTypeID(modeIndex, colorIndex, brightness, typeId);
            } else {
                DeviceModel a = getSelected();
                if (a != null) {
                    Commands.getInstance().commondMode(a.getDeviceId(), a.getBatchId(), a.getTypeId(), modeIndex - 2, colorIndex, brightness);
                    setStripeInfo(modeIndex, colorIndex, brightness);
                    App.getApp().updateDeviceModelByDeviceModel(modeIndex, colorIndex, brightness, a);
                }
            }
        }
    }

    /**
     * Holds the activity through a WeakReference so that a queued message does not keep a closed
     * activity in memory. It is created in onCreate on the main thread, so messages are handled
     * there.
     */
    static class MyHandler extends Handler {
        WeakReference<BLEArrayActivity> mActivity;

        MyHandler(BLEArrayActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BLEArrayActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // Codes 78 and 80 clear App's added-devices list and close this screen.
                    case 78:
                    case 80:
                        App.getApp().clearAddDevicesList();
                        activity.finish();
                        break;
                    // Code 16 carries a Bundle with LED colors and brightness for the preview
                    // stripe.
                    case 16:
                        Bundle bundle = msg.getData();
                        activity.freshSolidStripeView(bundle);
                        break;
                    // Codes 73 and 79 reload the device list and badge.
                    case 73:
                    case 79:
                        activity.freshBadgeView0();
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // mFreshTimerTask is cancelled only when a preview task has been scheduled.
        if (isOnFresh) {
            mFreshTimerTask.cancel();
            mFreshTimerTask = null;

            isOnFresh = false;
        }
        // Stops the timer thread after any task has been cancelled.
        freshTimer.cancel();
        super.onDestroy();
    }


    private void init_listener() {
        // A picker scroll updates the color dropdown to match and then sends the full command.
        hsv_colors.setOnSelectedListener((view, position) -> {
            Log.e(TAG, "hsv_colors selection position  = " + position);
            db_color_name.setSelected(position);
            SendColorCmd();
        });

        // Shows the arrows only when more icons lie in that direction: the right arrow hides when
        // the last icon is fully visible, the left arrow when the first is.
        rv_icons.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalCount = layoutManager.getItemCount();
                    int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    if (lastPosition == totalCount - 1) {
                        iv_right_arrow.setVisibility(View.INVISIBLE);
                    } else {
                        iv_right_arrow.setVisibility(View.VISIBLE);
                    }

                    if (firstPosition == 0) {
                        iv_left_arrow.setVisibility(View.INVISIBLE);
                    } else {
                        iv_left_arrow.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });


        // The ENABLE_SCREEN_SWITCH setting gates only the preview pause and the alphaBtn overlay;
        // every toggle sends SendColorCmd0, with 255 when on and 0 when off.
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(App.getApp().getSettings0("ENABLE_SCREEN_SWITCH")){
                if (isChecked) {
                    if (mFreshTimerTask != null) {
                        mFreshTimerTask.setPause(false);
                    }
                    alphaBtn.setVisibility(View.GONE);

                } else {
                    if (mFreshTimerTask != null) {
                        mFreshTimerTask.setPause(true);
                    }
                    alphaBtn.setVisibility(View.VISIBLE);
                }
            }
            SendColorCmd0(isChecked ? 255 : 0);
        });

        // Every progress change sends the full command, including programmatic changes made after
        // this listener is registered.
        sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SendColorCmd();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        tv_settings.setOnClickListener(this);
        ctv_all.setOnClickListener(this);
    }


    /**
     * Builds the icon row and applies the starting selection. A tap on an unselected icon makes it
     * the only selected device, unchecks "all", rebinds the timer to that device's address, sends
     * setStripes and refreshes the layouts and mode list. A tap on an already selected icon does
     * nothing.
     */
    private void init_iconList() {
        adapter = new BLEArrayAdapter(DevicesList);
        adapter.setmClickListener(position -> {
            DeviceModel selectedDevice = DevicesList.get(position);
            if (!selectedDevice.getIsSelected()) {
                for (DeviceModel x : DevicesList) {
                    x.setIsSelected(false);
                }
                selectedDevice.setIsSelected(true);
                ctv_all.setChecked(false);
                // set timer
                int deviceId = selectedDevice.getDeviceId();
                // This local shadows the typeId field, so timers set here carry the tapped
                // device's own type.
                int typeId = selectedDevice.getTypeId();
                int batchId = selectedDevice.getBatchId();
                if (selectedDevice.getBatchId() < 48) {
                    db_timer_name.setData(0, ColorData.getTimerTextOld());
                    db_timer_name.setOnDropItemSelectListener(index -> {
                        Commands.getInstance().setTimer(deviceId, batchId, typeId, (byte) (index * 2));
                    });
                } else {
                    db_timer_name.setData(0, ColorData.getTimerText());
                    db_timer_name.setOnDropItemSelectListener(index -> {
                        Commands.getInstance().setTimer(deviceId, batchId, typeId, (byte) index);
                    });
                }
                Commands.getInstance().setStripes(deviceId, batchId, typeId, (byte)2,(byte) 0, (byte)0);
                setBrightnessLayout();
                setModeTextList();
                adapter.notifyDataSetChanged();
            }
        }, position -> {
            if(App.getApp().getSettings0("ENABLE_LONG_PREESS")){
                String string = getString(R.string.hint_device_id, DevicesList.get(position).getDeviceSTId());
                ToastUtils.showLong(string);
            }
        });
        rv_icons.setLayoutManager(new TopLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_icons.setAdapter(adapter);

        // Both branches read DevicesList.get(0) on some path, so the list must hold at least one
        // device.
        if(defaultChecked){
            setAllChecked();
            setDefaultSelected(DevicesList.get(0));
        }else {
            ctv_all.setChecked(false);
            int defaultSelectPosition = -1;
            for(int i = 0 ; i < DevicesList.size() ; i++){
                DevicesList.get(i).setIsSelected(false);
                if(DevicesList.get(i).getDeviceSTId().equals(deviceSTId)){
                    DevicesList.get(i).setIsSelected(true);
                    defaultSelectPosition = i;
                }
            }
            if(defaultSelectPosition >=0){
                rv_icons.smoothScrollToPosition(defaultSelectPosition);
                setDefaultSelected(DevicesList.get(defaultSelectPosition));
            }else {
                // No deviceSTId matched, so the first device's stored values fill the widgets
                // while no device is marked selected. Until the user taps an icon or "all",
                // SendColorCmd sends nothing.
                setDefaultSelected(DevicesList.get(0));
            }
            adapter.notifyDataSetChanged();
        }
        setBrightnessLayout();
    }


    @Override
    protected boolean isBluetoothControlWindow() {
        return true;
    }

    /**
     * TOOLBAR 上的按钮的点击事件
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the first selected device's batchId, or 48 when nothing is selected, as in all mode.
     */
    private int getSelectedBatchID() {
        for (DeviceModel a : DevicesList) {
            if (a.getIsSelected())
                return a.getBatchId();
        }
        return 48;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctv_all:
                if (ctv_all.isChecked()) return; // already all checked ,do nothing

                setAllChecked();

                // set the default
                setDefaultSelected(DevicesList.get(0));
                setBrightnessLayout();
                // set the common timer:
                if (!App.getApp().isAllNewDevice(typeId)) {
                    db_timer_name.setData(0, ColorData.getTimerTextOld());
                    db_timer_name.setOnDropItemSelectListener(index -> {
                        Commands.getInstance().setTimer(0, 0, typeId, (byte) (index * 2));
                    });
                } else {
                    db_timer_name.setData(0, ColorData.getTimerText());
                    db_timer_name.setOnDropItemSelectListener(index -> {
                        Commands.getInstance().setTimer(0, 0, typeId, (byte) index);
                    });
                }

                break;
            case R.id.tv_settings:
                Intent intent = new Intent(BLEArrayActivity.this, BLEChasingActivity.class);
                intent.putExtra("typeId", typeId);
                intent.putExtra("batchId", getSelectedBatchID());
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks "all" and clears every device flag, so getSelected returns null while all mode is on.
     */
    private void setAllChecked() {
        ctv_all.setChecked(true);
        // set other select to un-select
        for (DeviceModel a : DevicesList) {
            a.setIsSelected(false);
        }
        adapter.notifyDataSetChanged();
    }


    private boolean isAllChecked() {
        return ctv_all.isChecked();
    }


    /**
     * Returns the first device with its flag set, or null; callers treat null as "send nothing".
     */
    private DeviceModel getSelected() {
        for (DeviceModel a : DevicesList) {
            if (a.getIsSelected())
                return a;
        }
        return null;
    }


    /**
     * Each int in LedData is read as an Android color. The array is changed in place before being
     * drawn.
     */
    private void freshSolidStripeView(Bundle bundle) {
        if (bundle == null) return;
        int[] ledData = bundle.getIntArray("LedData");
        if (ledData == null) return;

        // very dark LEDs are drawn in a fixed dark grey
        for (int i = 0; i < ledData.length; i++) {
            int r = Color.red(ledData[i]);
            int g = Color.green(ledData[i]);
            int b = Color.blue(ledData[i]);
            // A color is replaced only when all three channels are at or below their limits: (60,
            // 60, 60) is replaced, but (70, 0, 0) is kept because red exceeds 69.
            if (r <= 69 && g <= 66 && b <= 77) {
                ledData[i] = -13751245;
            }
        }

        int brightness = bundle.getInt("brightness");
        ssv_preview.freshStripe(brightness, ledData);
    }

    /**
     * Reloads the device list for this screen's type and keeps the current selection by matching
     * getDeviceSTId. DevicesList is refilled in place rather than reassigned.
     */
    private void freshBadgeView0() {
        int resId;
        if (App.getApp().isAllOldDevice(typeId)) {
            resId = App.getApp().getOldResID(typeId);
        } else {
            resId = App.getApp().getNewResID(typeId);
        }
        List<DeviceModel> newList;
        if (typeId == 900) {
            newList = App.getApp().getChasingDevices(null);
            ctv_all.setNormalData(R.string.str_all, resId);
        } else {
            newList = App.getApp().getNormalDevices(typeId, null);
            ctv_all.setNormalData(R.string.str_all, resId);
        }
        DeviceModel selected = getSelected();
        // Skips the copy when App returns the same list object, because clear() would also empty
        // newList and leave no devices.
        if (newList != DevicesList) {
            for (DeviceModel d : newList) {
                d.setIsSelected(selected != null && d.getDeviceSTId().equals(selected.getDeviceSTId()));
            }
            DevicesList.clear();
            DevicesList.addAll(newList);
        }
        // The badge redraws only when the device count changes; the list redraws every time.
        if ( oldSize != DevicesList.size()) {
            oldSize = DevicesList.size();
            ctv_all.setBadgeCount( oldSize);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Show modes take colors from colorList3 and command modes from colorList4, indexed by
     * colorIndex. A cancelled TimerTask cannot be scheduled again, so a new FreshTimerTask
     * replaces the old one each time. It starts after 50 ms and repeats every 25 ms, with mHandler
     * passed in.
     */
    private void setStripeInfo(int modeIndex, int colorIndex, int brightness) {
        List<Integer> colorList;
        if (modeIndex < 3) {
            colorList = ColorData.colorList3.get(colorIndex);
        } else {
            colorList = ColorData.colorList4.get(colorIndex);
        }
        if (isOnFresh) {
            mFreshTimerTask.cancel();
        }

        mFreshTimerTask = new FreshTimerTask(modeIndex, brightness, colorList, mHandler);
        isOnFresh = true;
        freshTimer.schedule(mFreshTimerTask, 50, 25);
    }


}
