/*
 * Controls a set of devices of one type. The user targets either all of them or one device picked
 * from a horizontal list, then sets a mode, a color, a speed and an on/off switch. Each change
 * sends a command through the Commands singleton and saves the new values through App. onCreate
 * runs four setup steps in order: views and intent extras, then the mode dropdown and device list,
 * then the list adapter and default selection, and last the listeners. The ctv_all check state and
 * each DeviceModel's selected flag together decide where commands go.
 */
package com.galderio.bluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.galderio.bluetooth.adapter.BLEArrayAdapter;
import com.galderio.bluetooth.data.ColorData;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.Commands;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.bluetooth.widget.DropdownButton1;
import com.galderio.bluetooth.widget.IconNumberView;
import com.galderio.widget.BitmapScrollPicker;
import com.galderio.widget.SwitchButton;

import java.util.List;

public class LaserArrayActivity extends BaseActivity {
    /**
     * Device type read from the intent, defaulting to 0; it selects the device list and title, and
     * it is sent as the type in commands addressed to the whole type.
     */
    private int typeId;
    /**
     * Identifies the device to preselect when the all extra is false.
     */
    private String deviceSTId;
    private IconNumberView ctv_all;
    private DropdownButton1 db_color_name, db_mode_name;
    private ImageView iv_rightarrow;
    private BitmapScrollPicker hsv_colors;
    private RecyclerView rv_icons;
    private SeekBar sb_speed;
    private LinearLayout ll_color;
    private SwitchButton switchButton;
    private Button alphaBtn;

    /**
     * modeIndex tracks the mode dropdown. Indices below 3 are show modes; indices 3 and up are
     * command modes, which also use the color row.
     */
    private int oldSize, modeIndex;
    private List<DeviceModel> DevicesList;
    private List<String> modeTextList;
    private BLEArrayAdapter adapter;
    /**
     * Set from the all intent extra; true opens the screen with every device of the type targeted.
     */
    private boolean defaultChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_laser);
        init_view();
        init();
        init_iconList();
        init_listener();
    }

    private void init_view() {
        Toolbar toolbar_post_share = findViewById(R.id.toolbar);

        Intent intent = getIntent();
        deviceSTId = intent.getStringExtra("deviceSTId");
        typeId = intent.getIntExtra("typeId", 0);
        defaultChecked = intent.getBooleanExtra("all", false);
        toolbar_post_share.setTitle(App.getApp().getTypesOfNameDevice(typeId));
        setSupportActionBar(toolbar_post_share);
        if (getSupportActionBar() != null) {//显示返回按钮
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        db_color_name = findViewById(R.id.db_color_name);
        db_mode_name = findViewById(R.id.db_mode_name);
        ctv_all = findViewById(R.id.ctv_all);
        iv_rightarrow = findViewById(R.id.iv_rightarrow);
        hsv_colors = findViewById(R.id.hsv_colors);
        rv_icons = findViewById(R.id.rv_icons);
        alphaBtn = findViewById(R.id.alphaBtn);
        switchButton = findViewById(R.id.switchButton);
        sb_speed = findViewById(R.id.sb_speed);
        ll_color = findViewById(R.id.ll_color);
    }

    private void init() {
        modeTextList = ColorData.getShowModeText();
        // The new index is compared with the old modeIndex before it is overwritten, so the color
        // row changes only when the selection crosses 3. Going from 1 to 4 calls
        // initCommandColor(0), which shows the row reset to color 0; going from 4 to 5 keeps the
        // current color; going from 4 to 1 hides the row.
        db_mode_name.setOnDropItemSelectListener(index -> {
            if (index >= 3) {
                if (modeIndex < 3) {
                    initCommandColor(0);
                }
            } else {
                if (modeIndex >= 3) {
                    initShowColor();
                }
            }
            modeIndex = index;
            SendColorCmd();
        });
        // The list must not be empty, because the badge icon is taken from its first entry.
        DevicesList = App.getApp().getNormalDevices(typeId, true);
        ctv_all.setNormalData(R.string.str_all, DevicesList.get(0).getImg());
        oldSize = DevicesList.size();
        ctv_all.setBadgeCount(oldSize);
    }

    /**
     * Loads the controls from a saved model, and the stored brightness value goes into the speed
     * seek bar. This runs before init_listener attaches the seek bar listener, so setting the
     * progress here sends no speed command.
     */
    private void setDefaultSelected(DeviceModel deviceModel) {
        int colorIndex = deviceModel.getColorIndex();
        modeIndex = deviceModel.getModeIndex();
        int brightness = deviceModel.getBrightness();
        db_mode_name.setData(modeIndex, modeTextList);
        sb_speed.setProgress(brightness);
        setStripeInfo(modeIndex, colorIndex, brightness);
        if (modeIndex >= 3) {
            initCommandColor(colorIndex);
        } else {
            initShowColor();
        }
    }

    //颜色选择
    private void initCommandColor(int colorIndex) {
        // The dropdown and the color strip share colorIndex: picking in the dropdown moves the
        // strip and sends the new color. Each call to this method replaces the dropdown listener.
        ll_color.setVisibility(View.VISIBLE);
        hsv_colors.setData1(ColorData.colorList2, colorIndex, 135.0F);
        //设置颜色目录
        db_color_name.setData(colorIndex, ColorData.getLA1Ts());
        db_color_name.setOnDropItemSelectListener(colorIndex1 -> {
            hsv_colors.setSelectedPosition(colorIndex1);
            SendColorCmd();
        });
    }

    private void initShowColor() {
        ll_color.setVisibility(View.GONE);
    }

    //发送通信命令
    private void SendColorCmd() {
        // For command modes the mode byte is showMode[modeIndex - 3] and the color byte is
        // commandMode[colorIndex], so modeIndex can go up to 13 and colorIndex up to 6. Example:
        // mode 4 with color 2 sends 0x02 and 0x04, because entries 2 and 3 of commandMode are
        // swapped. Show modes send modeIndex + 1 and the raw colorIndex.
        byte[] commandMode = {0x01, 0x02, 0x04, 0x03, 0x05, 0x06, 0x07};
        byte[] showMode = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b};
        int colorIndex = hsv_colors.getSelectedPosition();
        // Reads the dropdown again so that the field matches what is on screen before the mode is
        // chosen.
        modeIndex = db_mode_name.getSelectPosition();
        int brightness = sb_speed.getProgress();
        if (modeIndex >= 3) {
            if (isAllChecked()) {
                // Device and batch 0 together with the activity's typeId address the whole type,
                // and the saved models are updated by type in the same way.
                Commands.getInstance().commondMode(0, 0, typeId, showMode[modeIndex - 3], commandMode[colorIndex], 0);
                setStripeInfo(modeIndex, colorIndex, brightness);
                App.getApp().updateDeviceModelByTypeID(modeIndex, colorIndex, brightness, typeId);
            } else {
                // If neither all nor any single device is selected, getSelected returns null and
                // nothing is sent or saved.
                DeviceModel model = getSelected();
                if (model != null) {
                    Commands.getInstance().commondMode(model.getDeviceId(), model.getBatchId(), typeId, showMode[modeIndex - 3], commandMode[colorIndex], 0);
                    setStripeInfo(modeIndex, colorIndex, brightness);
                    App.getApp().updateDeviceModelByDeviceModel(modeIndex, colorIndex, brightness, model);
                }
            }
        } else {
            int showIndex = modeIndex + 1;
            if (isAllChecked()) {
                Commands.getInstance().showView(0, 0, typeId, showIndex, colorIndex);
                setStripeInfo(modeIndex, colorIndex, brightness);
                App.getApp().updateDeviceModelByTypeID(modeIndex, colorIndex, brightness, typeId);
            } else {
                DeviceModel model = getSelected();
                if (model != null) {
                    // This single-device show path sends the model's own type ID, while the
                    // single-device command path sends the activity's typeId.
                    Commands.getInstance().showView(model.getDeviceId(), model.getBatchId(), model.getTypeId(), showIndex, colorIndex);
                    setStripeInfo(modeIndex, colorIndex, brightness);
                    App.getApp().updateDeviceModelByDeviceModel(modeIndex, colorIndex, brightness, model);
                }
            }
        }
    }

    /**
     * Switch variant: light, 0xff for on and 0x00 for off, goes in the mode slot of commondMode
     * whatever mode is selected; the current color and slider values are saved with it.
     */
    private void SendColorCmd(int light) {
        byte[] commandMode = {0x01, 0x02, 0x04, 0x03, 0x05, 0x06, 0x07};
        int colorIndex = hsv_colors.getSelectedPosition();
        modeIndex = db_mode_name.getSelectPosition();
        int brightness = sb_speed.getProgress();
        if (isAllChecked()) {
            Commands.getInstance().commondMode(0, 0, typeId, light, commandMode[colorIndex], 0);
            setStripeInfo(modeIndex, colorIndex, brightness);
            App.getApp().updateDeviceModelByTypeID(modeIndex, colorIndex, brightness, typeId);
        } else {
            DeviceModel model = getSelected();
            if (model != null) {
                Commands.getInstance().commondMode(model.getDeviceId(), model.getBatchId(), model.getTypeId(), light, commandMode[colorIndex], 0);
                setStripeInfo(modeIndex, colorIndex, brightness);
                App.getApp().updateDeviceModelByDeviceModel(modeIndex, colorIndex, brightness, model);
            }
        }
    }

    private void setStripeInfo(int modeIndex, int colorIndex, int brightness) {
    }

    //发送灯光速度命令
    private void SendSpeedCmd() {
        int colorIndex = hsv_colors.getSelectedPosition();
        int modeIndex = db_mode_name.getSelectPosition();
        // The cast keeps the low eight bits. Progress 200 becomes -56, which goes out as 0xC8, and
        // the unsigned value 200 is what gets stored.
        byte speed = (byte) sb_speed.getProgress();
        if (isAllChecked()) {
            Commands.getInstance().setMotor(0, 0, typeId, speed);
            setStripeInfo(modeIndex, colorIndex, speed & 0xff);
            // The speed is saved in the brightness slot, which setDefaultSelected later reads back
            // into this seek bar.
            App.getApp().updateDeviceModelByTypeID(modeIndex, colorIndex, speed & 0xff, typeId);
        } else {
            DeviceModel model = getSelected();
            if (model != null) {
                Commands.getInstance().setMotor(model.getDeviceId(), model.getBatchId(), typeId, speed);
                setStripeInfo(modeIndex, colorIndex, speed & 0xff);
                App.getApp().updateDeviceModelByDeviceModel(modeIndex, colorIndex, speed & 0xff, model);
            }
        }
    }

    @Override
    protected boolean isBluetoothControlWindow() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init_listener() {
        // Keeps the color dropdown in step with the strip, and each pick sends the color at once.
        hsv_colors.setOnSelectedListener((view, selected) -> {
            //更换颜色目录
            db_color_name.setSelected(selected);
            SendColorCmd();
        });
        rv_icons.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int totalItemCount = linearLayoutManager.getItemCount();
                    //最后一个完全可见项的位置
                    int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Hides the right arrow once the last item is fully visible. With an empty
                    // list the count is 0 and the lookup returns -1 (NO_POSITION), so 0 - 1
                    // matches and the arrow is hidden.
                    if (lastVisibleItemPosition == totalItemCount - 1) {
                        iv_rightarrow.setVisibility(View.INVISIBLE);
                    } else {
                        iv_rightarrow.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            }
        });

        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // alphaBtn follows the switch only when ENABLE_SCREEN_SWITCH is set; the on/off
            // command is sent in either case.
            if (App.getApp().getSettings0("ENABLE_SCREEN_SWITCH")) {
                if (isChecked) {//开关打开状态
                    alphaBtn.setVisibility(View.GONE);
                } else {//开关关闭状态
                    alphaBtn.setVisibility(View.VISIBLE);
                }
            }
            if (isChecked) {
                SendColorCmd(0xff);
            } else {
                SendColorCmd(0x00);
            }
        });
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SendSpeedCmd();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ctv_all.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ctv_all) {
            setAllChecked(!ctv_all.isChecked());
        }
    }

    private void init_iconList() {
        adapter = new BLEArrayAdapter(DevicesList);
        // Tapping a selected device deselects it. Tapping another device first clears all flags,
        // so at most one stays selected, then sends setStripes to it. In both cases the all toggle
        // is cleared, so later commands go to the tapped device or, if it was deselected, nowhere.
        adapter.setmClickListener(position -> {
            DeviceModel deviceModel = DevicesList.get(position);
            if (deviceModel.getIsSelected()) {
                deviceModel.setIsSelected(false);
            } else {
                for (DeviceModel model : DevicesList) {
                    model.setIsSelected(false);
                }
                deviceModel.setIsSelected(true);
                int deviceID = deviceModel.getDeviceId();
                int batchID = deviceModel.getBatchId();
                int typeID = deviceModel.getTypeId();
                Commands.getInstance().setStripes(deviceID, batchID, typeID, (byte) 0x02, (byte) 0, (byte) 0);
            }
            ctv_all.setChecked(false);
            adapter.notifyDataSetChanged();
        }, position -> {
            if (App.getApp().getSettings0("ENABLE_LONG_PREESS")) {
                ToastUtils.showLong(getString(R.string.hint_device_id, DevicesList.get(position).getDeviceSTId()));
            }
        });
        rv_icons.setLayoutManager(new TopLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_icons.setAdapter(adapter);
        // With all set, the controls load from the first device's saved state. Otherwise the
        // device whose deviceSTId equals the extra is selected, scrolled into view and used for
        // the controls; if none matches, the controls keep their defaults.
        if (defaultChecked) {
            setAllChecked(true);
            setDefaultSelected(DevicesList.get(0));
        } else {
            ctv_all.setChecked(false);
            int position = -1;
            for (int i = 0; i < DevicesList.size(); i++) {
                DevicesList.get(i).setIsSelected(false);
                if (DevicesList.get(i).getDeviceSTId().equals(deviceSTId)) {
                    DevicesList.get(i).setIsSelected(true);
                    position = i;
                }
            }
            if (position >= 0) {//选择位置
                rv_icons.smoothScrollToPosition(position);
                setDefaultSelected(DevicesList.get(position));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {//退出
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //selected  设置是否全选
    private void setAllChecked(boolean selected) {
        // Selecting all clears every device's own flag so the two kinds of target never mix.
        // Deselecting all leaves the device flags alone, so with no device selected, later
        // commands go nowhere.
        if (selected) {
            ctv_all.setChecked(true);
            for (DeviceModel model : DevicesList) {
                model.setIsSelected(false);
            }
            adapter.notifyDataSetChanged();
        } else {
            ctv_all.setChecked(false);
        }
    }

    private boolean isAllChecked() {
        return ctv_all.isChecked();
    }

    /**
     * Returns the first selected device, or null when none is selected.
     */
    private DeviceModel getSelected() {
        DeviceModel deviceModel = null;
        for (DeviceModel model : DevicesList) {
            if (model.getIsSelected()) {
                deviceModel = model;
                break;
            }
        }
        return deviceModel;
    }
}
