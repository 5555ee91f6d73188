/*
 * Fills the account screen once, from init in onCreate. It reads the name and login from App's
 * userInfo and adds App's WiFi data size to its Bluetooth device list size to get the device
 * total. The toolbar's up arrow closes the screen.
 */
package com.galderio.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.wifi.data.userInfo;

/**
 * Shows the logged-in account: its user name, its login and how many devices it holds.
 */
public class InformationActivity extends BaseActivity {
    private static final String TAG = InformationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_information);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_information);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The same App singleton supplies the user info here and both device collections below.
        userInfo info = App.getApp().getUserInfo();
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(info.getUsername());
        TextView tv_login = findViewById(R.id.tv_login);
        tv_login.setText(info.getLogin());

        // Counted as AccountFragment counts them: WiFi items plus Bluetooth devices.
        int count = App.getApp().getDataSize() + App.getApp().getDevicesList().size();
        TextView tv_devices = findViewById(R.id.tv_devices);
        // device_count1 is picked only when count is above 1, so 0 and 1 both use device_count0.
        // For example, 2 WiFi items plus 1 Bluetooth device give 3 and device_count1, with count
        // filled into the string.
        tv_devices.setText(getString(count > 1 ? R.string.device_count1 : R.string.device_count0, count));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; the superclass still sees the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
