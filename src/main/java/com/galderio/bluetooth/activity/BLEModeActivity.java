/*
 * Checks location permission, location services and Bluetooth, in that order, before it enables
 * the scan button. Each resume with no check in progress requests location permission through
 * PermissionGen, whose annotated callbacks lead to permissionSuccess or fail_location. A
 * successful path posts message 81 to MyHandler, which calls bindMesh. bindMesh enables the button
 * when Bluetooth is on and otherwise hands off through BluetoothUtil. The isOnRoute flag is shared
 * by all these steps so that only one check runs at a time.
 */
package com.galderio.bluetooth.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.bluetooth.utils.BluetoothUtil;
import com.galderio.utils.BitmapUtil;
import com.galderio.utils.GPS_Presenter;
import com.inuker.bluetooth.library.utils.Version;

import java.lang.ref.WeakReference;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class BLEModeActivity extends BaseActivity {
    /**
     * Handler that holds this activity weakly; init creates it, so it already exists when onStart
     * passes it to the base class.
     */
    private MyHandler mHandler;
    private GPS_Presenter gps_presenter;
    private BluetoothUtil mBluetoothUtil;
    private Button bt_scan1;
    /**
     * True while a check started by onResume is in progress, which stops a later onResume from
     * stacking a second request or dialog on the first; each branch that ends the check resets it
     * to false.
     */
    private boolean isOnRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_mode);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("permission", "onResume");
        if (!isOnRoute) {
            isOnRoute = true;
            //检查权限
            if (Version.isPie()) {
                // Requests both location permissions when Version.isPie() holds and only coarse
                // location when just isMarshmallow() holds; request code 200 routes the outcome to
                // success_location or fail_location. If neither check holds, no runtime request is
                // made and the flow goes straight to permissionSuccess.
                PermissionGen.needPermission(this, 200, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            } else if (Version.isMarshmallow()) {
                PermissionGen.needPermission(this, 200, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            } else {
                permissionSuccess();
            }
        }
    }

    @Override
    protected void onStart() {
        // mHandler is set before super.onStart runs and is non-null here because onCreate's init
        // has already built it.
        setCurrentHandler(mHandler);
        super.onStart();
    }

    /**
     * shouldShowRequestPermissionRationale returns false after a denial marked never ask again, so
     * a false value here means prompts are blocked. When Version.isPie() holds, either permission
     * returning false is enough; the non-short-circuit | gives the same result as || because both
     * values are already computed.
     */
    private boolean isUserSelectNeverRequery() {
        boolean showCoarseRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean showFineRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (Version.isPie()) {
            return !showCoarseRationale | !showFineRationale;
        } else {
            return !showCoarseRationale;
        }
    }

    @Override
    protected void onDestroy() {
        if (gps_presenter != null) gps_presenter.onDestroy();
        super.onDestroy();
    }

    private void init() {
        Toolbar toolbar_post_share = (Toolbar) findViewById(R.id.toolbar);
        toolbar_post_share.setTitle(R.string.str_add_ble);
        setSupportActionBar(toolbar_post_share);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        bt_scan1 = (Button) findViewById(R.id.bt_scan1);
        // The activity itself handles the click through onClick; the button stays disabled, as set
        // at the end of init, until bindMesh finds Bluetooth on.
        bt_scan1.setOnClickListener(this);
        //设置提示
        TextView tv_note1 = findViewById(R.id.tv_note1);
        SpannableString s = new SpannableString(getString(R.string.hint_note1));
        // Colors the first six characters orange and the rest white, and the same split is used
        // for all three hints; each hint string must be at least six characters long, or setSpan
        // throws IndexOutOfBoundsException.
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#E87D2A")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 6, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_note1.setText(s);
        TextView tv_note2 = findViewById(R.id.tv_note2);
        SpannableString s2 = new SpannableString(getString(R.string.hint_note2));
        s2.setSpan(new ForegroundColorSpan(Color.parseColor("#E87D2A")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 6, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_note2.setText(s2);
        TextView tv_note3 = findViewById(R.id.tv_note3);
        SpannableString s3 = new SpannableString(getString(R.string.hint_note3));
        s3.setSpan(new ForegroundColorSpan(Color.parseColor("#E87D2A")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s3.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 6, s3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_note3.setText(s3);

        mBluetoothUtil = new BluetoothUtil();
        // The callback gets whether GPS is on: true posts message 81 to move to the Bluetooth
        // step; false shows a dialog whose OK button and cancel both exit the whole app. The
        // lambda reads the mHandler field when it runs, not when it is created.
        gps_presenter = new GPS_Presenter(this, gpsIsOpen -> {
            if (gpsIsOpen) {
                mHandler.sendEmptyMessage(81);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.notifyTitle)
                        .setMessage(R.string.str_exit_warning1)
                        .setPositiveButton(R.string.OK, (dialog, which) -> App.getApp().exit());
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(dialog1 -> {
                    App.getApp().exit();
                    dialog1.dismiss();
                });
                dialog.show();
                BitmapUtil.setDialogCenter(BLEModeActivity.this, dialog);
            }
        });
        mHandler = new MyHandler(this);
        bt_scan1.setEnabled(false);
        // Starts false so that the first onResume launches the permission check.
        isOnRoute = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_scan1) {
            Intent intent = new Intent(this, ScanBLEActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack once scanning begins.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {//退出
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Second stage after permission. When isMarshmallow() holds, location services must be on; if
     * they are off, a dialog either finishes the activity (cancel button or back) or opens
     * location settings with request code 3345, which onActivityResult answers. Otherwise message
     * 81 moves straight to the Bluetooth step.
     */
    private void permissionSuccess() {
        if (Version.isMarshmallow()) {
            if (!GPS_Presenter.gpsIsOpen(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.notifyTitle)
                        .setMessage(R.string.gpsNotifyMsg)
                        .setNegativeButton(R.string.str_cancel, (dialog, which) -> {
                            isOnRoute = false;
                            finish();
                        })
                        .setPositiveButton(R.string.setting, (dialog, which) -> {
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 3345);
                            // Clearing the flag lets the next onResume, after the user returns
                            // from settings, run the whole check again.
                            isOnRoute = false;
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(dialog1 -> {
                    isOnRoute = false;
                    finish();
                    dialog1.dismiss();
                });
                dialog.show();
                BitmapUtil.setDialogCenter(BLEModeActivity.this, dialog);
            } else {
                mHandler.sendEmptyMessage(81);
                isOnRoute = false;
            }
        } else {
            mHandler.sendEmptyMessage(81);
            isOnRoute = false;
        }
    }

    private void bindMesh() {
        // With Bluetooth on, the scan button is enabled; otherwise BluetoothUtil hands off to the
        // system and the button keeps its current state.
        if (mBluetoothUtil.getBlueToothState()) {
            bt_scan1.setEnabled(true);
        } else {
            mBluetoothUtil.gotoSystem(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding is required: PermissionGen dispatches the outcome from here to the methods
        // annotated with request code 200.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //定位权限回调
    @PermissionSuccess(requestCode = 200)
    public void success_location() {
        Log.e("permission", "LOCATION permission granted success");
        permissionSuccess();
    }

    @PermissionFail(requestCode = 200)
    public void fail_location() {
        Log.e("permission", "LOCATION permission granted is canceled");
        // If prompts are blocked, only the app's system settings page can grant the permission, so
        // the dialog offers it; a plain denial just closes the screen.
        if (isUserSelectNeverRequery()) {
            Log.e("permission", "user select never requery");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notifyTitle)
                    .setMessage(R.string.locationRightsMsg)
                    .setNegativeButton(R.string.str_cancel, (dialog, which) -> {
                        isOnRoute = false;
                        finish();
                    })
                    .setPositiveButton(R.string.setting, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(intent);
                        // Resetting the flag means that returning from app settings makes onResume
                        // request the permission again.
                        isOnRoute = false;
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog1 -> {
                isOnRoute = false;
                finish();
                dialog1.dismiss();
            });
            dialog.show();
            BitmapUtil.setDialogCenter(BLEModeActivity.this, dialog);
        } else {
            isOnRoute = false;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If Bluetooth is now on, the flow resumes with message 81; if it is still off, the
        // activity finishes only when resultCode is not RESULT_OK.
        if (requestCode == 3344) {//系统设置蓝牙
            if (mBluetoothUtil.getBlueToothState()) {
                mHandler.sendEmptyMessage(81);
            } else {
                if (resultCode != Activity.RESULT_OK) {
                    finish();
                }
            }
        } else if (requestCode == 3345) {//系统设置定位
            // Same rule for location: if it is now on, message 81 continues the flow; if it is
            // still off, the activity finishes only for a result other than RESULT_OK.
            if (GPS_Presenter.gpsIsOpen(this)) {
                mHandler.sendEmptyMessage(81);
            } else {
                if (resultCode != Activity.RESULT_OK) {
                    finish();
                }
            }
        }
    }

    @Override
    protected boolean isBluetoothControlWindow() {
        return true;
    }

    /**
     * Static class with a WeakReference so that queued messages do not keep a closed activity
     * reachable; messages that arrive after the activity is collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<BLEModeActivity> mWeakReference;

        MyHandler(BLEModeActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BLEModeActivity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Code 81 runs bindMesh and 67 disables the scan button; any other code is
                    // ignored.
                    case 81:
                        activity.bindMesh();
                        break;
                    case 67:
                        activity.bt_scan1.setEnabled(false);
                        break;
                }
            }
        }
    }
}
