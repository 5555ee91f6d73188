/*
 * Lets the user pick online devices for a WiFi group, rename the group, and save it through
 * App.addWiFiGroup. init() builds the selectable list from App's devices and preselects those
 * already in the group given by the saveID extra, where -1 means a new group. The name dialog only
 * changes the label text; confirm() parses the name back out of that label, checks that all chosen
 * devices share one type, and then builds or updates the group. The result is RESULT_OK when the
 * group is new or renamed, and RESULT_CANCELED otherwise, including cancel, up and back.
 */
package com.galderio.wifi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chaychan.viewlib.PowerfulEditText;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.OnCheckedListener;
import com.galderio.R;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.BitmapUtil;
import com.galderio.utils.Constant;
import com.galderio.wifi.adapter.APAddAdapter;
import com.galderio.wifi.data.ModeStatus;
import com.galderio.wifi.data.WiFiGroup;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.counterDownInfo;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.timerInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity {
    private static final String TAG = GroupListActivity.class.getSimpleName();
    /**
     * Holds only the devices shown in the list; their selected flags are what confirm() reads.
     */
    private List<deviceInfo> data;
    private TextView tv_name;
    private Button bt_confirm;
    private String groupName;
    /**
     * Set to -1 when no saveID extra is given, which init() treats as creating a new group.
     */
    private Long saveID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_edit_group);

        init();
    }

    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        Intent intent = getIntent();
        saveID = intent.getLongExtra("saveID", -1);
        groupName = intent.getStringExtra("groupName");
        toolbar.setTitle(saveID == -1 ? R.string.tab_select_device0 : R.string.tab_select_device1);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tv_name = findViewById(R.id.tv_name);
        bt_confirm = findViewById(R.id.bt_confirm);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        tv_name.setText(getString(R.string.group_name, groupName));

        data = new ArrayList<>();
        for (deviceInfo info : App.getApp().getData()) {
            // A device is listed only when it is online on LAN or externally. Unless
            // ENABLE_GROUP_TREE_196 is on, its type must also be 1.
            if ((App.getApp().getSettings0("ENABLE_GROUP_TREE_196") || info.getDeviceType() == 1) &&
                    (info.getStatus() == WiFiStatus.ONLINE_LAN || info.getStatus() == WiFiStatus.ONLINE_EXT)) {
                data.add(info);
                // Clears any earlier selection flag on the device object before the preselection
                // below.
                info.setSelected(false);
            }
        }

        boolean isConfirm = false;
        WiFiGroup group = App.getApp().getWiFiGroup(saveID);
        if (group != null) {
            List<String> list = group.getDevices();
            if (list != null && list.size() > 0) {
                for (String id : list) {
                    for (deviceInfo info : data) {
                        // Ids are matched case-insensitively, and stored ids with no listed device
                        // are skipped.
                        if (info.getDeviceSTId().equalsIgnoreCase(id)) {
                            info.setSelected(true);
                            isConfirm = true;
                        }
                    }
                }
            }
        }
        // Confirm starts enabled only if at least one stored device is still listed; after that,
        // the adapter's isPushable callback controls it.
        bt_confirm.setEnabled(isConfirm);

        APAddAdapter myAdapter = new APAddAdapter(this, data);
        myAdapter.setOnCheckedListener(new OnCheckedListener() {
            @Override
            public void isPushable(boolean isConfirm) {
                bt_confirm.setEnabled(isConfirm);
            }

            @Override
            public void onLongClick(int pos) {
                // A long press shows the device id only when ENABLE_LONG_PREESS is on.
                if (App.getApp().getSettings0("ENABLE_LONG_PREESS")) {
                    deviceInfo info = data.get(pos);
                    ToastUtils.showLong(getString(R.string.hint_device_id, info.getDeviceSTId()));
                }
            }
        });

        RecyclerView rv_new = findViewById(R.id.rv_new);
        rv_new.setLayoutManager(new TopLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_new.setHasFixedSize(true);
        rv_new.addItemDecoration(Constant.createDivider0(this));
        rv_new.setAdapter(myAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                showNameEditDialog();
                break;
            case R.id.bt_cancel:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.bt_confirm:
                confirm();
                break;
        }
    }

    private void showNameEditDialog() {
        View vView = LayoutInflater.from(this).inflate(R.layout.edit_name, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(vView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button btn_cancel = vView.findViewById(R.id.bt_cancel);
        Button btn_confirm = vView.findViewById(R.id.bt_confirm);
        PowerfulEditText et_name = vView.findViewById(R.id.et_name);
        et_name.setText(groupName);
        btn_cancel.setOnClickListener(view -> dialog.dismiss());
        btn_confirm.setOnClickListener(view -> {
            // The new name is only shown in tv_name here; it is stored later in confirm().
            if (conflictCheck(et_name.getText().toString(), saveID)) {
                ToastUtils.showLong(R.string.group_name_repeat);
            } else {
                tv_name.setText(getString(R.string.group_name, et_name.getText().toString()));
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(DialogInterface::dismiss);
        BitmapUtil.setDialogCenter(this, dialog);
    }

    private void confirm() {
        Intent intent = new Intent();
        List<String> result = new ArrayList<>();
        List<deviceInfo> infos = new ArrayList<>();
        deviceInfo modeInfo = null;
        for (deviceInfo d : data) {
            if (d.isSelected()) {
                result.add(d.getDeviceSTId());
                infos.add(d);
                // The first selected device that has a mode status becomes the source of settings
                // for a new group.
                if (d.getmModeStatus() != null) {
                    if (modeInfo == null) {
                        modeInfo = d;
                    }
                }
            }
        }
        int type = -1;
        if (infos.size() > 0) {
            type = infos.get(0).getDeviceType();
            for (int i = 1; i < infos.size(); i++) {
                // Mixed device types abort the save with a toast. The screen stays open and
                // nothing is stored.
                if (infos.get(i).getDeviceType() != type) {
                    ToastUtils.showLong(R.string.group_type_different);
                    return;
                }
            }
        }
        String sName = tv_name.getText().toString();
        // Keeps the text after the first colon, so "Group:Kitchen" gives "Kitchen". With no colon,
        // indexOf returns -1 and the whole text is kept.
        sName = sName.substring(sName.indexOf(":") + 1);
        // An unchanged name reports RESULT_CANCELED, even though the device list below is still
        // saved.
        if (groupName.equals(sName)) {
            setResult(RESULT_CANCELED, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        WiFiGroup group = App.getApp().getWiFiGroup(saveID);
        if (group == null) {
            group = new WiFiGroup();
            group.default_init();
            // A new group always reports RESULT_OK, overriding the name check above.
            setResult(RESULT_OK, intent);
            if (modeInfo != null) {
                counterDownInfo groupInfo = group.getMCounterDownInfo();
                timerInfo[] timerInfos = group.getmTimerInfos();
                ModeStatus[] modeStatus = group.getMModeStatus();
                counterDownInfo device = modeInfo.getmCounterDownInfo();
                timerInfo[] timerInfos2 = modeInfo.getmTimerInfos();
                ModeStatus[] modeStatus2 = modeInfo.getmModeStatus();
                groupInfo.copy(device);
                // Both loops run to timerInfos.length, so the group's mode status array and both
                // of the device's arrays need at least that many entries.
                for (int i = 0; i < timerInfos.length; i++) {
                    modeStatus[i].copy(modeStatus2[i]);
                }
                for (int i = 0; i < timerInfos.length; i++) {
                    timerInfos[i].copy(timerInfos2[i]);
                }
                // Keeps the low five bits of the device's mode, so 0x25 becomes 5.
                group.setCurrentMode(modeInfo.getCurrentMode() & 0x1f);
            }
        }
        // An existing group keeps its own settings; only its name and device list are replaced.
        group.setGroupName(sName);
        group.setDevices(result);
        Log.e("traceGroup", "GroupListActivity confirm addWiFiGroup");
        App.getApp().addWiFiGroup(group);
        finish();
    }

    /**
     * Returns true when any group other than the one with this id already uses the name, so a
     * group can keep its own name. Names are compared case-sensitively.
     */
    private boolean conflictCheck(String name, Long id) {
        for (WiFiGroup group : App.getApp().getWiFiGroupList()) {
            if (!group.getId().equals(id) && name.equals(group.getGroupName())) {
                return true;
            }
        }
        return false;
    }
}
