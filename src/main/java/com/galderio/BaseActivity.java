/*
 * Base activity that keeps itself in the App's activity list from create to destroy and marks
 * itself as the App's current activity while resumed. It listens for Bluetooth adapter state
 * changes only between onResume and onPause. Bluetooth turning off warns on the current activity
 * or exits the app, and turning on posts message 81 to a handler that a subclass supplies. It also
 * creates sessions one at a time over UDPReq's device list: createSessions sends one request, and
 * success_session stores a result and resumes the scan at the next index.
 */
package com.galderio;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.galderio.utils.BitmapUtil;
import com.galderio.widget.LoadingDialog;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.createSession;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.utils.UDPReq;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
	class BluetoothStateBroadcastReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					// A missing extra yields 0, which matches none of the cases below, so the
					// intent is ignored.
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
					switch (state) {
						case BluetoothAdapter.STATE_TURNING_OFF:
						case BluetoothAdapter.STATE_OFF:
							Log.e(TAG, "Bluetooth is closed");
							// Only warns when the App's cache flag is set; otherwise the off state
							// is just logged.
							if (App.getApp().isBlueControlWindowsCache()) {
								Activity cur = App.getApp().getCurrentActivity();
								// The current activity is null once onPause has cleared it and no
								// other activity has resumed; then the app exits instead of
								// showing a dialog.
								if (cur != null) {
									AlertDialog.Builder builder = new AlertDialog.Builder(cur);
									builder.setTitle(R.string.notifyTitle)
											.setMessage(R.string.str_exit_warning0)
											.setPositiveButton(R.string.OK, null);
									AlertDialog dialog = builder.create();
									dialog.setCanceledOnTouchOutside(false);
									dialog.setOnCancelListener(dialog1 -> dialog1.dismiss());
									dialog.show();

									BitmapUtil.setDialogCenter(cur, dialog);
								} else {
									App.getApp().exit();
								}
							}
							break;
						case BluetoothAdapter.STATE_ON:
							Log.e(TAG, "Bluetooth is opened");
							// The handler stays null until a subclass calls setCurrentHandler, so
							// until then the on state is only logged.
							if (mHandler != null) {
								mHandler.sendEmptyMessageDelayed(81, 1500);
							}

							break;
					}
				}
			}
		}
	}

	protected UDPReq udpReq;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		// A subclass that calls setCurrentHandler before super.onCreate has its handler reset
		// here.
		mHandler = null;
		udpReq = UDPReq.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.getApp().setCurrentActivity(this);
		registerReceiver();
	}

	@Override
	protected void onPause() {
		unregisterReceiver();
		App.getApp().setCurrentActivity(null);
		super.onPause();
	}

	public void registerReceiver() {
		Log.e(TAG,"registerReceiver 0");
		// The null check keeps a repeated onResume from registering a second receiver.
		if (mReceive == null) {
			Log.e(TAG,"registerReceiver 1");
			mReceive = new BluetoothStateBroadcastReceive();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			this.registerReceiver(mReceive, intentFilter);
		}
	}

	public void unregisterReceiver() {
		Log.e(TAG,"unregisterReceiver 0");
		if (mReceive != null) {
			Log.e(TAG,"unregisterReceiver 1");
			// Resolves to Context.unregisterReceiver with the receiver, not this no-argument
			// method; clearing the field lets the next onResume register again.
			unregisterReceiver(mReceive);
			mReceive = null;
		}
	}

	protected void onDestroy() {
		App.getApp().removeActivity(this);
		super.onDestroy();
	}

	protected boolean isBluetoothControlWindow() { return false;}

	protected void checkUpdate() {
	}

	/**
	 * Reads the stored account and password through SPUtils and sends a login through the UDP
	 * client; either value is null when nothing is stored.
	 */
	public void showExitDialog() {
		SPUtils spUtils = App.getApp().getSPUtils();
        String emailS = spUtils.getString("account",null);
        String passwordS = spUtils.getString("password", null);
        udpReq.getUdp().login(emailS, passwordS);
	}

	/**
	 * 保存索引对应设备的session，并继续为下一个设备创建session
	 */
	protected void success_session(Long session, int deviceIndex) {
		Log.e(this.TAG,"createSessions No. "+deviceIndex+" receive session = "+session);
		List<deviceInfo> devInfo = udpReq.getDeviceInfo();
		// An out-of-range index stores nothing but still advances the chain; with three devices, a
		// result for index 1 is stored and createSessions(2) runs, while a result for index 2 ends
		// the chain because 3 is not below 3.
		if (deviceIndex >= 0 && deviceIndex < devInfo.size()) {
			Log.d(this.TAG, "SESSION(" + session + ") 创建成功!");
			devInfo.get(deviceIndex).setSession(session);
		}
		// 开始逐个索引创建session
		deviceIndex++;
		if (deviceIndex < devInfo.size())
			createSessions(deviceIndex);
	}

	protected void invalidAllSession() {
		List<deviceInfo> list = UDPReq.getInstance().getDeviceInfo();
		for (deviceInfo di : list) {
			// A session of 0 counts as missing, so a later createSessions call requests every
			// ONLINE_LAN device again.
			di.setSession(0L);
		}
	}

	protected boolean createSessions(int deviceIndex) {
		UDPReq req = UDPReq.getInstance();
		List<deviceInfo> devInfo = req.getDeviceInfo();
		Log.e(TAG, "createSessions loop to create session start from index = " + deviceIndex);
		// Scans from the given index and returns false if no device from there lacks a session and
		// is ONLINE_LAN; devices in other states are skipped, not waited for.
		for (int i = deviceIndex; i < devInfo.size(); ++i) {
			if (devInfo.get(i).getSession() > 0) continue;
			WiFiStatus status = devInfo.get(i).getStatus();
			if (WiFiStatus.ONLINE_LAN == status) {
				createSession custom1 = new createSession();
				custom1.setRemote_id(devInfo.get(i).getDeviceSTId());
				custom1.setRemote_host(devInfo.get(i).getIp());
				custom1.setRemote_port(9529);
				devInfo.get(i).setSelected(false);
				custom1.setRemote_key(App.getApp().getCurrentKeyCode());
				// The device index is passed with the request, the same index that success_session
				// takes.
				req.createSession(custom1, i);
				// 一次只创建一个,等待创建完成再创建下一个session.
				Log.e(this.TAG, "createSessions createSession deviceIndex = " + i);
				return true;
			}
		}
		Log.e(TAG, "createSessions not find item to create session");
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	protected void setCurrentHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Reuses an open dialog by changing its text; otherwise opens one at the top with -1 as the
	 * maximum progress.
	 */
	public void updateProgress(int resId) {
		if (dialog != null) {
			dialog.setTipText(resId);
		} else {
			dialog = new LoadingDialog(this, resId, -1, true);
			dialog.show(Gravity.TOP);
		}
	}

	/**
	 * Each showProgress variant does nothing while a dialog is open, so unlike updateProgress it
	 * leaves the text unchanged.
	 */
	public void showProgress(int resId, int maxProgress, int align) {
		if (dialog == null) {
			dialog = new LoadingDialog(this, resId, maxProgress, true);
			dialog.show(align);
		}
	}
	public void showProgress(int resId, int maxProgress) {
		if (dialog == null) {
			dialog = new LoadingDialog(this, resId, maxProgress, true);
			dialog.show(0);
		}
	}
	protected void showProgress(int resId, DialogInterface.OnCancelListener cancelListener) {
		if (dialog == null) {
			dialog = new LoadingDialog(this, resId, -1, true, cancelListener);
			dialog.show(0);
		}
	}

	protected void showProgress1(int resId, DialogInterface.OnCancelListener cancelListener) {
		if (dialog == null) {
			dialog = new LoadingDialog(this, resId, -1, false, cancelListener);
			dialog.show(0);
		}
	}
	/**
	 * Clearing the field after dismissal is what lets the next show or update call create a new
	 * dialog.
	 */
	protected void hideProgress() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Shared by every progress method, so at most one of these dialogs is open per activity.
	 */
	private LoadingDialog dialog;
	private Handler mHandler;
	private static final String TAG = BaseActivity.class.getSimpleName();
	private BluetoothStateBroadcastReceive mReceive;
}
