/*
 * Builds one ShareAdapter over App's WiFi data and its Bluetooth device list, and shows it in a
 * RecyclerView whose smooth scrolls stop with the target at the top. A tap gives the adapter's
 * item at that position to share. share builds the id:password string for either device class and
 * starts QRcodeGenerateActivity with it in the "share" extra.
 */
package com.galderio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.adapter.ShareAdapter;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.Constant;
import com.galderio.wifi.data.deviceInfo;

/**
 * Lists the user's WiFi and Bluetooth devices. The chosen one is shown as a share code in the
 * "id:password" form that SharePreActivity decodes.
 */
public class SharingActivity extends BaseActivity {
    private static final String TAG = SharingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_sharing);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_share_devices);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The adapter takes App's own lists, so both device kinds appear in the one list and
        // getItem returns either type.
        ShareAdapter adapter = new ShareAdapter(this, App.getApp().getData(), App.getApp().getDevicesList());
        // Set before the list is laid out: each holder keeps the listener it was created with.
        adapter.setOnItemClickListener(position -> share(adapter.getItem(position)));
        RecyclerView rv_share = findViewById(R.id.rv_share);
        // TopLayoutManager only changes smooth scrolling; plain layout is the usual vertical list.
        rv_share.setLayoutManager(new TopLayoutManager(this, RecyclerView.VERTICAL, false));
        // This promises RecyclerView that adapter changes never change its own size, so it can
        // skip measuring itself again.
        rv_share.setHasFixedSize(true);
        rv_share.addItemDecoration(Constant.createDivider0(this));
        rv_share.setAdapter(adapter);
    }

    /**
     * The two device classes share no common type here, so each one needs its own cast to read the
     * same two getters.
     */
    private void share(Object item) {
        String share;
        if (item instanceof deviceInfo) {
            deviceInfo device = (deviceInfo) item;
            // For example, id "ABCD001A" with password "1234" gives "ABCD001A:1234". A colon
            // inside the id would make the split ambiguous on the decoding side.
            share = device.getDeviceSTId() + ":" + device.getDevicePassword();
        } else if (item instanceof DeviceModel) {
            DeviceModel device = (DeviceModel) item;
            share = device.getDeviceSTId() + ":" + device.getDevicePassword();
        } else {
            // Any other item type opens nothing.
            return;
        }
        Intent intent = new Intent(this, QRcodeGenerateActivity.class);
        intent.putExtra("share", share);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
