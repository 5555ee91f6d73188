/*
 * Lists boolean feature switches kept in the app's SPUtils and lets the user reset them all.
 * loadSettingsData reads each key with its default into SettingsData rows that SettingsAdapter
 * shows in a vertical RecyclerView. The restore button removes every listed key, reloads the rows
 * into the same list object and tells the adapter to redraw, so each switch shows its default
 * again. init fills the list before building the adapter, and onClick relies on it being filled.
 */
package com.galderio.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.adapter.SettingsAdapter;
import com.galderio.bluetooth.data.SettingsData;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * The same list object handed to SettingsAdapter in init; onClick refills it in place instead
     * of replacing it.
     */
    private List<SettingsData> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");

        setContentView(R.layout.activity_settings);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);// show back button
        }
        findViewById(R.id.bt_restore).setOnClickListener(this);
        // Loaded before the adapter is created so the adapter receives the filled list.
        data = loadSettingsData();
        RecyclerView rv_new = findViewById(R.id.rv_new);
        rv_new.setLayoutManager(new TopLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_new.setHasFixedSize(true);
        rv_new.addItemDecoration(Constant.createDivider0(this));
        rv_new.setAdapter(new SettingsAdapter(this, data));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_restore) {
            SPUtils spUtils = App.getApp().getSPUtils();
            // Every key but the last is removed with the plain call; the last passes true, which
            // in SPUtils commits the edit instead of applying it. loadSettingsData always yields
            // 24 rows, so data.size() - 1 is 23 and the last index is valid.
            for (int i = 0; i < data.size() - 1; i++)
                spUtils.remove(data.get(i).getKey());
            spUtils.remove(data.get(data.size() - 1).getKey(), true);
            // Reloading after the removals makes each getBoolean return the default written in
            // loadSettingsData.
            data.clear();
            data.addAll(loadSettingsData());
            RecyclerView rv_new = findViewById(R.id.rv_new);
            // Redraws every row, since any of them may have changed.
            rv_new.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Builds one row per flag in a fixed order, holding the key, a description label and the
     * stored value, which falls back to the default given here when the key is absent. Nine flags
     * default to true and the other fifteen to false. The restore button resets exactly the keys
     * listed here.
     */
    private List<SettingsData> loadSettingsData() {
        SPUtils spUtils = App.getApp().getSPUtils();
        List<SettingsData> list = new ArrayList<>();
        list.add(new SettingsData("ENABLE_BACK_TO_LIGHT_SHOWS", "树控制主界面按返回键时先回到LIGHT SHOWS页", spUtils.getBoolean("ENABLE_BACK_TO_LIGHT_SHOWS", true)));
        list.add(new SettingsData("ENABLE_RETURN_HOME", "是否在扫描识别出二维码后跳转到主界面(仅对单个分享有效)", spUtils.getBoolean("ENABLE_RETURN_HOME", true)));
        list.add(new SettingsData("ENABLE_CUSTOM_PREVIEW", "是否开启自定义模式预览功能", spUtils.getBoolean("ENABLE_CUSTOM_PREVIEW", true)));
        list.add(new SettingsData("ENABLE_REMOVE_LAYOUTS_FILE", "删除WIFI设备时是否同步删除相关的自定义配置文件", spUtils.getBoolean("ENABLE_REMOVE_LAYOUTS_FILE", true)));
        list.add(new SettingsData("ENABLE_SHOW_YEAR_TAIL", "是否允许在设备名称后添加设备生产年份", spUtils.getBoolean("ENABLE_SHOW_YEAR_TAIL", true)));
        list.add(new SettingsData("ENABLE_SHOW_ID_TAIL", "是否允许在设备名称后添加ID的后4位", spUtils.getBoolean("ENABLE_SHOW_ID_TAIL", true)));
        list.add(new SettingsData("ENABLE_WIFI_CUSTOM", "是否开启WIFI设备的自定义功能", spUtils.getBoolean("ENABLE_WIFI_CUSTOM", false)));
        list.add(new SettingsData("ENABLE_CHECK_VERSION", "是否检查版本，升级固件前", spUtils.getBoolean("ENABLE_CHECK_VERSION", true)));
        list.add(new SettingsData("ENABLE_WIFI_GROUP", "是否开启WIFI组控制功能", spUtils.getBoolean("ENABLE_WIFI_GROUP", true)));
        list.add(new SettingsData("ENABLE_BLE_ARRAY_TIMER", "是否开启蓝牙分组控制界面的定时器功能(针对组或者单个设备)", spUtils.getBoolean("ENABLE_BLE_ARRAY_TIMER", true)));
        list.add(new SettingsData("ENABLE_GROUP_TREE_196", "是否开启196灯串分组功能", spUtils.getBoolean("ENABLE_GROUP_TREE_196", false)));
        list.add(new SettingsData("ENABLE_SCREEN_SWITCH", "是否在屏幕上显示开关效果(关闭时禁用软件内其它功能)", spUtils.getBoolean("ENABLE_SCREEN_SWITCH", false)));
        list.add(new SettingsData("ENABLE_WRITE_EXTERNAL_STORAGE", "是否使能读写外部存储权限的申请流程", spUtils.getBoolean("ENABLE_WRITE_EXTERNAL_STORAGE", false)));
        list.add(new SettingsData("ENABLE_HIDE_GUIDE", "是否使能第二次访问CUSTOM界面时隐藏guide", spUtils.getBoolean("ENABLE_HIDE_GUIDE", false)));
        list.add(new SettingsData("ENABLE_LONG_PREESS", "是否允许长按显示设备ID", spUtils.getBoolean("ENABLE_LONG_PREESS", false)));
        list.add(new SettingsData("ENABLE_COLOR_LATER_MODE", "是否允许蓝牙的Rainbow和Color Band模式下显示颜色调整", spUtils.getBoolean("ENABLE_COLOR_LATER_MODE", false)));
        list.add(new SettingsData("ENABLE_SHOW_MAIN_CONTROL_NO_DEVICE", "是否在没有蓝牙设备时也能进入主控制页面", spUtils.getBoolean("ENABLE_SHOW_MAIN_CONTROL_NO_DEVICE", false)));
        list.add(new SettingsData("ENABLE_ADD_DYNAMIC_SCHEMA", "是否开启动态自定义功能", spUtils.getBoolean("ENABLE_ADD_DYNAMIC_SCHEMA", false)));
        list.add(new SettingsData("ENABLE_CUSTOMS_ARC_LAYOUTS", "是否使能自定模式ARC分层功能", spUtils.getBoolean("ENABLE_CUSTOMS_ARC_LAYOUTS", false)));
        list.add(new SettingsData("ENABLE_TEST_RELAYOUTS", "是否开启分层测试功能", spUtils.getBoolean("ENABLE_TEST_RELAYOUTS", false)));
        list.add(new SettingsData("ENABLE_SHOE_UPDATE_DETAIL", "升级过程是否显示具体信息", spUtils.getBoolean("ENABLE_SHOE_UPDATE_DETAIL", false)));
        list.add(new SettingsData("ENABLE_SCAN_WIFI_DIRECTLY", "是否开启直接扫描当前局域网内WIFI设备功能", spUtils.getBoolean("ENABLE_SCAN_WIFI_DIRECTLY", false)));
        list.add(new SettingsData("ENABLE_SHOW_NET_MODE", "是否区分显示WIFI设备的网络连接方式", spUtils.getBoolean("ENABLE_SHOW_NET_MODE", false)));
        list.add(new SettingsData("ENABLE_USER_UPDATE", "升级是否改为用户输入链接的方式", spUtils.getBoolean("ENABLE_USER_UPDATE", false)));
        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes the screen; the item still reaches super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
