/*
 * Controls every online device at once from a single screen, with dropdowns for mode, color and
 * timer, a color picker strip, a brightness bar and an on/off switch. Each change is sent through
 * the Commands singleton, written back into the App device models, and played as an animated
 * preview by a FreshTimerTask that posts frames to MyHandler. Modes 0 to 2 use the show palette
 * and showView, and modes 3 and up use the command palette and commondMode. MyHandler is
 * registered with App while the screen is resumed and also handles preview frames, list refreshes,
 * closing the screen and a delayed laser command. A tap on a device-type icon opens a per-type
 * array screen.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.bluetooth.adapter.BLEMainAdapter;
import com.galderio.bluetooth.data.BriefData;
import com.galderio.bluetooth.data.ColorData;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.Commands;
import com.galderio.bluetooth.utils.FreshTimerTask;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.bluetooth.widget.DropdownButton1;
import com.galderio.bluetooth.widget.SolidStripeView;
import com.galderio.widget.BitmapScrollPicker;
import com.galderio.widget.SwitchButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class BLEMainActivity extends BaseActivity {

    private static final String TAG = BLEMainActivity.class.getSimpleName();

    // main view
    private DropdownButton1 db_color_name;
    private DropdownButton1 db_mode_name;
    private DropdownButton1 db_timer_name;
    private RecyclerView rv_icons;
    private BitmapScrollPicker hsv_colors;
    private SwitchButton switchButton;
    private SeekBar sb_brightness;
    private LinearLayout ll_brightness;
    private LinearLayout ll_color;
    private ImageView iv_left_arrow, iv_right_arrow;
    private Button alphaBtn;
    private SolidStripeView ssv_preview;

    // timer
    private Timer freshTimer;
    private FreshTimerTask mFreshTimerTask;
    /**
     * True while mFreshTimerTask is scheduled on freshTimer; it guards the cancel calls in
     * setStripeInfo and onDestroy.
     */
    private boolean isOnFresh;

    // 调色板
    private ArrayList<Bitmap> colorBitmaps; // 调色条内容
    // show的图片内容
    private ArrayList<Bitmap> showBitmaps;
    private List<String> modeTextList;  // 模式名称列表

    /**
     * Inside the mode dropdown listener this still holds the previous mode until it is
     * overwritten, which lets the listener detect a switch across the boundary at 3.
     */
    private int modeIndex;      // 当前mode, 模式index
    private BLEMainAdapter adapter;

    // handler
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_main);
        init_view();
        init_iconList();
        init();
        // Listeners are attached last, so the setProgress and setData calls made during init send
        // no commands at startup.
        init_listener();
    }

    private void init_view() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_ble);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        db_color_name = findViewById(R.id.db_color_name);
        db_mode_name = findViewById(R.id.db_mode_name);
        db_timer_name = findViewById(R.id.db_timer_name);

        rv_icons = findViewById(R.id.rv_icons);
        iv_left_arrow = findViewById(R.id.iv_leftarrow);
        iv_right_arrow = findViewById(R.id.iv_rightarrow);

        hsv_colors = findViewById(R.id.hsv_colors);
        alphaBtn = findViewById(R.id.alphaBtn);

        switchButton = findViewById(R.id.switchButton);

        sb_brightness = findViewById(R.id.sb_brightness);
        ll_brightness = findViewById(R.id.ll_brightness);
        ll_color = findViewById(R.id.ll_color);
        ssv_preview = findViewById(R.id.ssv_preview);
    }

    private void init() {
        mHandler = new MyHandler(this);
        colorBitmaps = new ArrayList<>();
        // Loops over the size of getSTs but reads getSTsResID, so the two lists must have the same
        // length.
        for (int i = 0; i < ColorData.getSTs().size(); i++) {
            colorBitmaps.add(BitmapFactory.decodeResource(getResources(), (Integer) ColorData.getSTsResID().get(i)));
        }

        showBitmaps = new ArrayList<>();
        for (int i = 0; i < ColorData.getShowResID().size(); i++) {
            showBitmaps.add(BitmapFactory.decodeResource(getResources(), (Integer) ColorData.getShowResID().get(i)));
        }

        if (App.getApp().isAllNewDevice()) {
            modeTextList = ColorData.getNewExpandModeText();
        } else {
            modeTextList = ColorData.getOldExpandModeText();
        }

        // Crossing from a mode below 3 to 3 or above reloads the command palette at color 0, and
        // crossing back reloads the show palette at color 0. Example: mode 1 to mode 4 calls
        // initCommandColor(0), while mode 4 to mode 5 keeps the current color. The field is
        // updated only after these checks.
        db_mode_name.setOnDropItemSelectListener(modeIndex -> {
            //  设置颜色下拉框可见性
            if (modeIndex >= 3) {
                if (this.modeIndex < 3) {
                    initCommandColor(0);
                }
                setColorInfoShow(modeIndex);
            } else {
                if (this.modeIndex >= 3) {
                    initShowColor(0);
                }
            }
            this.modeIndex = modeIndex;

            // Brightness visibility depends on the field updated just above, so it must run after
            // that assignment.
            setBrightnessLayout();
            SendColorCmd();
        });

        // 延时
        if (!App.getApp().isAllNewDevice()) {
            db_timer_name.setData(0, ColorData.getTimerTextOld());
            db_timer_name.setOnDropItemSelectListener(selected -> Commands.getInstance().setTimer(0, 0, 0xFFFF, (byte) (selected * 2)));
        } else {
            db_timer_name.setData(0, ColorData.getTimerText());
            db_timer_name.setOnDropItemSelectListener(selected -> Commands.getInstance().setTimer(0, 0, 0xFFFF, (byte) selected));
        }

        isOnFresh = false;
        freshTimer = new Timer();
        // Runs after freshTimer is created, because it may schedule a preview task on it.
        setDefaultSelected();
    }

    // 设置不同模式下的颜色下拉框是否可见
    private void setColorInfoShow(int modeIndex) {
        // 最后两个模式
        if (modeIndex == (modeTextList.size() - 1) || modeIndex == (modeTextList.size() - 2)) {
            // Example: with 10 mode names, modes 8 and 9 hide the color row unless
            // ENABLE_COLOR_LATER_MODE is set; when it is set, the row keeps its current
            // visibility.
            if (!App.getApp().getSettings0("ENABLE_COLOR_LATER_MODE")) {
                ll_color.setVisibility(View.GONE);
            }
        } else {
            ll_color.setVisibility(View.VISIBLE);
        }
    }

    private void setDefaultSelected() {
        // Mode, color and brightness all stay 0 when no device is online; otherwise they come from
        // the first online device.
        int colorIndex = 0;
        int brightness = 0;
        modeIndex = 0;

        List<DeviceModel> devices = App.getApp().getAllOnlineDevice();
        if (devices.size() > 0) {
            DeviceModel d = devices.get(0);
            colorIndex = d.getColorIndex();
            brightness = d.getBrightness();
            modeIndex = d.getModeIndex();
        }

        db_mode_name.setData(modeIndex, modeTextList);
        sb_brightness.setProgress(brightness);
        setStripeInfo(modeIndex, colorIndex, brightness);

        // Modes 3 and up use the command palette and lower modes the show palette, the same split
        // that SendColorCmd uses.
        if (modeIndex >= 3) {
            initCommandColor(colorIndex);
        } else {
            initShowColor(colorIndex);
        }

        // Must follow the palette setup above, because both palette methods force the color row
        // visible and only this call can hide it again.
        setColorInfoShow(modeIndex); // 设置不同模式下是否显示颜色下拉框
        setBrightnessLayout();  // 设置亮度下拉框是否可见
    }

    private void setBrightnessLayout() {
        // INVISIBLE keeps the row's space in the layout. An all-old device set never shows
        // brightness; otherwise it is shown only for modes 3 and up.
        if (App.getApp().isAllOldDevice()) {
            ll_brightness.setVisibility(View.INVISIBLE);
        } else {
            if (modeIndex >= 3) {
                ll_brightness.setVisibility(View.VISIBLE);
            } else {
                ll_brightness.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initCommandColor(int colorIndex) {
        // 显示颜色下拉框区域
        ll_color.setVisibility(View.VISIBLE);

        // Each call swaps the picker bitmaps and dropdown names and replaces the dropdown
        // listener, so a switch between palettes leaves no old listener behind.
        hsv_colors.setData(colorBitmaps, colorIndex);
        db_color_name.setData(colorIndex, ColorData.getSTs());
        db_color_name.setOnDropItemSelectListener(f0 -> {
            hsv_colors.setSelectedPosition(f0);
            SendColorCmd();
        });
    }

    private void initShowColor(int colorIndex) {
        // 显示颜色下拉框区域
        ll_color.setVisibility(View.VISIBLE);

        hsv_colors.setData(showBitmaps, colorIndex);
        db_color_name.setData(colorIndex, ColorData.getShowText());
        db_color_name.setOnDropItemSelectListener(f0->{
            hsv_colors.setSelectedPosition(f0);
            SendColorCmd();
        });
    }

    /**
     * @param flag flag=255 设备开，flag=0 设备关
     */
    private void SendColorCmd0(int flag) {
        // Sends the on/off flag with the current mode, color and brightness to address 0xFFFF,
        // updates the preview and models, then posts message 30 to MyHandler after 50 ms so
        // SendColorCmd1 follows with the same flag.
        modeIndex = db_mode_name.getSelectPosition();
        int mcolor = db_color_name.getSelectPosition();
        int brightness = sb_brightness.getProgress();

        Commands.getInstance().commondMode(0, 0, 0xFFFF, flag, mcolor, brightness);

        //handler更新预览
        setStripeInfo(modeIndex, mcolor, brightness);

        //更新设备列表
        App.getApp().updateDeviceModelByTypeID(modeIndex, mcolor, brightness, 0xFFFE);

        //handler 50ms后控制激光阵列
        Message msg = new Message();
        msg.what = 30;
        msg.arg1 = flag;
        mHandler.sendMessageDelayed(msg, 50);
    }

    // handler触发的laser命令发送
    // mode 同 SendColorCmd0 的 flag
    private void SendColorCmd1(int mode) {
        // Maps the stored color index to a device color code. Example: index 2 sends 4. The index
        // must be 0 to 6 or the array read throws.
        byte[] colors = {1, 2, 4, 3, 5, 6, 7};
        int mcolor_index = App.getApp().queryColorIndexByTypeID(1);
        Commands.getInstance().commondMode(0, 0, 0x0001, mode, colors[mcolor_index], 0);
    }

    private void SendColorCmd() {
        modeIndex = db_mode_name.getSelectPosition();
        int mcolor = db_color_name.getSelectPosition();
        int brightness = sb_brightness.getProgress();
        // Mode numbers are shifted per protocol. Example: mode 0 sends showView mode 1, and mode 4
        // sends commondMode mode 2, since modes 3 and up subtract 2. Both branches target 0xFFFE.
        if (modeIndex < 3) {
            Commands.getInstance().showView(0, 0, 0xFFFE, modeIndex + 1, mcolor);
            setStripeInfo(modeIndex, mcolor, brightness);
            App.getApp().updateDeviceModelByTypeID(modeIndex, mcolor, brightness, 0xFFFE);
        } else {
            Commands.getInstance().commondMode(0, 0, 0xFFFE, modeIndex - 2, mcolor, brightness);
            setStripeInfo(modeIndex, mcolor, brightness);
            App.getApp().updateDeviceModelByTypeID(modeIndex, mcolor, brightness, 0xFFFE);
        }
    }

    /**
     * @Description 模板item单击事件
     */
    private void init_iconList() {
        adapter = new BLEMainAdapter();
        // Icons with a device count of 0 ignore taps. typeId 1 opens LaserArrayActivity and any
        // other type opens BLEArrayActivity, with extras taken from the first matching device.
        // typeId 900 looks up chasing devices instead of normal ones, and an empty result shows
        // the offline toast instead.
        adapter.setmClickListener(position -> {
            BriefData model = adapter.getItem(position);
            if (model.getNumber() > 0) {
                final int typeID = model.getTypeId();
                Intent intent;
                if (typeID == 1)
                    intent = new Intent(BLEMainActivity.this, LaserArrayActivity.class);
                else
                    intent = new Intent(BLEMainActivity.this, BLEArrayActivity.class);

                List<DeviceModel> devices;
                if (900 == typeID) {
                    devices = App.getApp().getChasingDevices(null);
                } else {
                    devices = App.getApp().getNormalDevices(typeID, null);
                }

                if (devices.size() > 0) {
                    DeviceModel d = devices.get(0);
                    intent.putExtra("deviceSTId", d.getDeviceSTId());
                    intent.putExtra("typeId", model.getTypeId());
                    intent.putExtra("batchId", d.getBatchId());
                    intent.putExtra("all", true);
                    startActivity(intent);
                } else {
                    ToastUtils.showShort(R.string.hint_device_off_line);
                }
            }
        });

        rv_icons.setLayoutManager(new TopLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_icons.setAdapter(adapter);
    }

    private void init_listener() {
        // color picker listener
        hsv_colors.setOnSelectedListener((view, position) -> {
            Log.e(TAG, "hsv_colors selection position  = " + position);
            db_color_name.setSelected(position);
            SendColorCmd();
        });

        // icon scroll listener
        rv_icons.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();
                    // Both find calls return -1 when no item is fully visible, and then both
                    // arrows stay shown.
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (lastVisibleItem == (totalItemCount - 1))
                        iv_right_arrow.setVisibility(View.INVISIBLE);
                    else
                        iv_right_arrow.setVisibility(View.VISIBLE);

                    if (firstVisibleItem == 0)
                        iv_left_arrow.setVisibility(View.INVISIBLE);
                    else
                        iv_left_arrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            }
        });

        // Pausing the animation and toggling alphaBtn happen only when ENABLE_SCREEN_SWITCH is on,
        // but the on/off command is sent either way.
        switchButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            boolean enabled = App.getApp().getSettings0("ENABLE_SCREEN_SWITCH");
            if (enabled) {
                if (isChecked) {
                    if (mFreshTimerTask != null)
                        mFreshTimerTask.setPause(false);

                    alphaBtn.setVisibility(View.GONE);
                } else {
                    // 渐变动画暂停
                    if (mFreshTimerTask != null)
                        mFreshTimerTask.setPause(true);

                    alphaBtn.setVisibility(View.VISIBLE);
                }
            }

            SendColorCmd0(isChecked ? 0xFF : 0); //开－－>flag = 255，设备开； 关－－>flag = 0，设备关
        });
        // 亮度变化监听器
        sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fires on every progress step, so dragging the bar sends one command and restarts
                // the preview for each value.
                SendColorCmd();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mesh messages reach this screen only while it is resumed; the preview timer task holds
        // its own reference to mHandler and is not affected.
        App.getApp().setMeshHandler(mHandler);
    }

    @Override
    protected void onPause() {
        App.getApp().setMeshHandler(null);
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Cancels the running preview task and then the timer itself so no frames are posted after
        // the screen is gone.
        if (isOnFresh) {
            mFreshTimerTask.cancel();
            mFreshTimerTask = null;
            isOnFresh = false;
        }
        freshTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void freshSolidStripeView(Bundle bundle) {
        if (bundle != null) {
            int[] ledData = bundle.getIntArray("LedData");
            if (ledData != null) {
                for (int i = 0; i < ledData.length; i++) { //背景->黑色
                    final int r = Color.red(ledData[i]);
                    final int g = Color.green(ledData[i]);
                    final int b = Color.blue(ledData[i]);
                    // Near-black pixels are replaced with the fixed background color, so a dark
                    // color like 0xFF101010 is drawn as that color. The array from the bundle is
                    // changed in place.
                    if (r <= 69 && g <= 66 && b <= 77) {
                        ledData[i] = 0xFF2E2C33;
                    }
                }

                int brightness = bundle.getInt("brightness");
                ssv_preview.freshStripe(brightness, ledData);
            }
        }
    }

    private void freshAdapter() {
        adapter.setData();
        adapter.notifyDataSetChanged();
    }

    private void setStripeInfo(int modeIndex, int colorIndex, int brightness) {
        final int deviceNum = App.getApp().getAllOnlineDevice().size();
        // With no online device no preview task is scheduled, and the previous task, if any, keeps
        // running.
        if (deviceNum == 0) {
            return;
        }

        List<Integer> rainbowColorID;
        if (modeIndex < 3)
            rainbowColorID = ColorData.colorList3.get(colorIndex);
        else
            rainbowColorID = ColorData.colorList4.get(colorIndex);

        // A TimerTask can be scheduled only once, so the old task is cancelled and a new one is
        // created for each change: first frame after 50 ms, then every 25 ms.
        if (isOnFresh)
            mFreshTimerTask.cancel();
        mFreshTimerTask = new FreshTimerTask(modeIndex, brightness, rainbowColorID, mHandler);
        isOnFresh = true;
        freshTimer.schedule(mFreshTimerTask, 50, 25);
    }

    @Override
    protected boolean isBluetoothControlWindow() {
        return true;
    }

    /**
     * Holds the activity weakly so messages still queued or posted by the timer do not keep a
     * closed screen in memory. It is built in onCreate with the no-argument Handler constructor,
     * so it runs on the main looper.
     */
    static class MyHandler extends Handler {
        WeakReference<BLEMainActivity> mActivity;

        MyHandler(BLEMainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BLEMainActivity theActivity = mActivity.get();
            if (theActivity == null)
                return;

            // 16 redraws the preview, 73 and 79 reload the icon list, 78 and 80 clear the
            // added-device list and close the screen, and 30 sends the delayed laser command from
            // SendColorCmd0.
            switch (msg.what) {
                case 16://更新仿ropeLED_view
                    theActivity.freshSolidStripeView(msg.getData());
                    break;
                case 73:
                case 79:
                    theActivity.freshAdapter();
                    break;
                case 78:
                case 80:
                    App.getApp().clearAddDevicesList();
                    theActivity.finish();
                    break;
                case 30:
                    theActivity.SendColorCmd1(msg.arg1);
                    break;
            }
        }
    }
}
