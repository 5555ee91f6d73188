/*
 * Screen with two actions: share the stored devices, or scan a QR code to import a device someone
 * else shared. Scanning first asks for the CAMERA permission (request code 600) and then opens the
 * scanner (request code 3345). Its result is Base64-decoded, zlib-inflated and split at ":" into
 * an id and a password, then stored as a WiFi or Bluetooth device depending on the id length. A
 * static MyHandler receives UDP replies; it is attached to the inherited udpReq in onResume and
 * detached in onPause.
 */
package com.galderio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.ToastUtils;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.bean.ZxingConfig;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.bluetooth.data.BulkStatus;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.utils.ZLibUtils;
import com.inuker.bluetooth.library.utils.Version;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class SharePreActivity extends BaseActivity {
    private final static String TAG = SharePreActivity.class.getSimpleName();
	/**
	 * Created in init; udpReq holds it only while this screen is resumed.
	 */
	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
		setContentView(R.layout.activity_pre_share);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate runs before onResume, so mHandler is already set when it is handed over here.
		if (null != udpReq) {
			udpReq.setHandler(mHandler);
		}
	}

	@Override
	protected void onPause() {
		if (null != mHandler) {
			// Drops a pending message 19 (the timeout toast) so it does not show after the screen
			// is left.
			mHandler.removeMessages(19);
		}

		if (null != udpReq) {
			udpReq.setHandler(null);
		}
		super.onPause();
	}

	private void init() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.tab_sharing0);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		findViewById(R.id.rl_share).setOnClickListener(this);
		findViewById(R.id.rl_scan).setOnClickListener(this);

		mHandler = new MyHandler(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_share:
			// Sharing needs at least one WiFi entry or Bluetooth device; with 0 + 0 only the hint
			// toast is shown.
			if (App.getApp().getDataSize() + App.getApp().getDevicesList().size() > 0) {
				startActivity(new Intent(this, SharingActivity.class));
			} else {
				ToastUtils.showShort(R.string.hint_no_share);
			}
			break;

		case R.id.rl_scan:

			// Before Marshmallow the camera permission is granted at install, so the scanner opens
			// directly.
			if (Version.isMarshmallow()) {
				PermissionGen.needPermission(this, 600, Manifest.permission.CAMERA);
			} else {
				permissionSuccess();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * PermissionGen calls this because its request code matches the 600 used in onClick.
	 */
	@PermissionSuccess(requestCode = 600)
	public void success_camera() {
		Log.e("permission", "CAMERA permission granted success");
		permissionSuccess();
	}

	private void permissionSuccess() {
		Intent intent = new Intent(this, CaptureActivity.class);
		ZxingConfig config = new ZxingConfig();
		config.setDecodeBarCode(false);// 是否扫描条形码
		config.setShowAlbum(false);// 是否从相册中选择二维码
		config.setFullScreenScan(false);// 是否全屏扫描
		intent.putExtra("zxingConfig", config);
		// Code 3345 must match the check in onActivityResult.
		startActivityForResult(intent, 3345);
	}

	@PermissionFail(requestCode = 600)
	public void fail_camera() {
		Log.e("permission", "CAMERA permission granted is canceled");
		// If the permission is refused, the whole screen closes.
		finish();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {
		// Passes the result on so PermissionGen can call the annotated success or fail method.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3345) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String decodeComplete;
					try {
						// A missing extra, bad Base64 or a failed inflate all land in the catch
						// and show the generic error toast.
						byte[] qrcode = Base64.decode(data.getStringExtra("codedContent"), Base64.NO_WRAP);
						byte[] src = ZLibUtils.decompress(qrcode);
						decodeComplete = new String(src);
					} catch (Exception e) {
						ToastUtils.showShort(R.string.str_err_share);
						Log.d(TAG, "decode failed", e);
						return;
					}

					boolean error = true;
					int index;
					index = decodeComplete.indexOf(":");
					// index > 0 requires text before the first colon; split drops trailing empty
					// parts, so "id:" gives one part and fails the length check.
					if (index > 0 && index < decodeComplete.length()) {
						String[] decodeCompleteArray = decodeComplete.split(":");
						if (decodeCompleteArray.length == 2) {
							// A 32-character id is a WiFi device; foundIndexInfoById returns -1
							// only when the id is not yet stored, otherwise the duplicate toast is
							// shown.
							if (decodeCompleteArray[0].length() == 32) {
								if (-1 == App.getApp().foundIndexInfoById(App.getApp().getData(), decodeCompleteArray[0])) {
									deviceInfo deviceInfo = App.getApp().addNewItem(decodeCompleteArray[0], null);
									deviceInfo.setDevicePassword(decodeCompleteArray[1]);
									deviceInfo.setStatus(WiFiStatus.OFFLINE);
									App.getApp().addData(deviceInfo);
									error = false;

									// When not logged in, the device is only stored locally; when
									// logged in, it is also passed to the UDP addDevice call and
									// no toast is shown here.
									if(!App.getApp().getSettings0("isLogin")) {
										ToastUtils.showShort(R.string.str_success_share);
										gotoCenterActivity();
									}else{
										ArrayList<deviceInfo> deviceInfos = new ArrayList<>();
										deviceInfos.add(deviceInfo);
										udpReq.getUdp().addDevice(deviceInfos, deviceInfos);
									}
								} else {
									ToastUtils.showShort(R.string.str_err_share1);
									return;
								}
							} else if (decodeCompleteArray[0].length() == 13) {
								int index1;
								DeviceModel deviceModel = null;
								// Characters 9 to 12 are read as hex; for example "ABCDEFG01001A"
								// gives "001A" = 26, and characters 7 to 8 ("01") are passed as
								// the last argument.
								index1 = Integer.parseInt(decodeCompleteArray[0].substring(9, 13), 16);
								deviceModel = App.getApp().addNewDevice(index1, decodeCompleteArray[0],
										decodeCompleteArray[1], decodeCompleteArray[0].substring(7, 9));
								if (null != deviceModel) {
									if (null == App.getApp().getSelectSaves(deviceModel.getDeviceSTId())) {
										deviceModel.setStatus(BulkStatus.OFFLINE);
										App.getApp().addNewDeviceModel(deviceModel);

										ToastUtils.showShort(R.string.str_success_share);
										gotoCenterActivity();
									} else {
										ToastUtils.showShort(R.string.str_err_share1);
										return;
									}
									// Reached only when addNewDevice returned a model; a null
									// model leaves error true and shows the generic error toast.
									error = false;
								}
							}
						}

					}

					// Any id length other than 32 or 13, or a wrong part count, ends here with the
					// decoded text logged.
					if(error){
						ToastUtils.showShort(R.string.str_err_share);
						Log.d(TAG, "decodeComplete.decompress() -> " + decodeComplete);
					}
				}
			}
		}
	}

	/**
	 * Runs when the handler gets message 33.
	 */
	private void pushSuccess() {
		ToastUtils.showShort(R.string.push_success);

		Log.e(TAG, "pushSuccess");

		gotoCenterActivity();
	}

	private void gotoCenterActivity(){
		// Only navigates when ENABLE_RETURN_HOME is set; forceRefresh is raised first, and finish
		// removes this screen from the back stack.
		if(App.getApp().getSettings1("ENABLE_RETURN_HOME")) {
			App.getApp().setForceRefresh(true);
			startActivity(new Intent(SharePreActivity.this, CenterActivity.class));
			finish();
		}
	}

	/**
	 * Static with a WeakReference so queued messages do not keep a destroyed activity alive;
	 * messages arriving after that are ignored.
	 */
	static class MyHandler extends Handler {

		WeakReference<SharePreActivity> mActivity;

		MyHandler(SharePreActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SharePreActivity theActivity = mActivity.get();
			if (theActivity != null) {
				// Only the low byte selects the case, so what = 0x113 is handled as 19.
				switch (msg.what & 0xFF) {
				case 18:
					ToastUtils.showShort(R.string.netError);
					break;

				case 19:
					ToastUtils.showShort(R.string.netTimeout);
					break;

				case 29:
					udpEcho echo = null;
					try {
						echo = (udpEcho) msg.obj;
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (null != echo) {
						// For example, index_temp 0x052B gives index 43 and ext 5.
						int index_temp = (echo.getIndex()).intValue();
						// low byte: command index, second byte: extra value
						int index = index_temp & 0xFF;
						int ext = ((index_temp & 0xFF00) >> 8) & 0xFF;
						long code = echo.getCode();

						// Codes 0 to 300 count as success; code 34 drops every session and creates
						// them again starting from 0.
						if (code <= 300 && code >= 0) {
							if (code == 34) {
								theActivity.invalidAllSession();
								theActivity.createSessions(0);
							}else {
								if (index == 43) {
									theActivity.success_session(echo.getSession(), ext);
								}
							}
						} else {
							// Codes outside 0 to 300 are only logged, with the log text chosen by
							// the command index.
							if (index == 39) {
								Log.e(TAG, "NET 创建失败!");
							} else if (index == 43) {
								Log.e(TAG, "SESSION 创建失败!");
							} else {
								Log.e(TAG, "UDP ERROR( index = " + index + ") code = " + echo.getCode());
							}
						}
					}
					break;

				case 32:
					theActivity.gotoCenterActivity();
					break;


				case 33:
					theActivity.pushSuccess();
					break;

				case 88:
					theActivity.showExitDialog();
					break;
				default:
					break;
				}

			}
		}
	}
}
