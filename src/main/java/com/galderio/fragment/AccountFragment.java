/*
 * Shows the account tab: the user name, the number of devices, and a button that reads login or
 * logout depending on the saved isLogin flag. onCreateView inflates the layout, looks up the
 * views, routes every click to the single onClick, and then fills in the text from App state.
 * Logging out and clearing data both end the same way: they open SplashScreen with the isToTable
 * extra and call freeResourec on the hosting CenterActivity, which must be that class for the
 * casts to work.
 */
package com.galderio.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.CleanUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.activity.HelpPreActivity;
import com.galderio.activity.InformationActivity;
import com.galderio.activity.SharePreActivity;
import com.galderio.activity.SharingActivity;
import com.galderio.activity.SplashScreen;
import com.galderio.utils.BitmapUtil;
import com.galderio.widget.CircleImageView;
import com.galderio.wifi.okhttp.okHttpImpl;

/***
 * 用户界面
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key that newInstance stores the text under. This class never reads it back.
     */
    private static final String ARG_SHOW_TEXT = "text";
    private View view;
    private RelativeLayout rl_clean;
    private TextView tv_logout;
    private RelativeLayout rl_sharing;
    private RelativeLayout rl_information;
    private RelativeLayout rl_help;
    private RelativeLayout rl_logout;
    private CircleImageView iv_user_icon = null;
    private ImageView iv_qrcode;
    private TextView tv_name;
    private TextView tv_devices;

    public static AccountFragment newInstance(String text) {

        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view that this method
        // returns.
        view = inflater.inflate(R.layout.fragment_account, container, false);
        // The order matters. init_view fills the fields that init_listener and init dereference,
        // so calling either of them first would throw NullPointerException.
        init_view();
        init_listener();
        init();
        return view;
    }

    private void init_view() {
        iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
        iv_user_icon = (CircleImageView) view.findViewById(R.id.iv_user_icon);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_devices = (TextView) view.findViewById(R.id.tv_devices);
        tv_logout = (TextView) view.findViewById(R.id.tv_logout);

        rl_information = (RelativeLayout) view.findViewById(R.id.rl_information);
        rl_sharing = (RelativeLayout) view.findViewById(R.id.rl_sharing);
        rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);
        rl_logout = (RelativeLayout) view.findViewById(R.id.rl_logout);

        rl_clean = (RelativeLayout) view.findViewById(R.id.rl_clean);
        rl_logout = (RelativeLayout) view.findViewById(R.id.rl_logout);
    }

    private void init_listener() {
        iv_user_icon.setOnClickListener(this);
        iv_qrcode.setOnClickListener(this);
        rl_information.setOnClickListener(this);
        rl_sharing.setOnClickListener(this);
        rl_help.setOnClickListener(this);
        rl_clean.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
    }

    private void init() {
        String name = App.getApp().getUserInfo().getUsername();
        boolean isLogin = App.getApp().getSettings0("isLogin");

        // The real name is shown only when the user is logged in and the name is non-empty.
        // Otherwise the tab_name placeholder appears.
        if (!isLogin || (name == null) || (name.length() <= 0)) {
            tv_name.setText(R.string.tab_name);
        } else {
            tv_name.setText(name);
        }

        if (getActivity() != null) {
            // The total adds the stored data count to the size of the device list. For example, 1
            // + 1 = 2 selects device_count1, while a total of 0 or 1 selects device_count0.
            int countData = App.getApp().getDataSize();
            countData = countData + App.getApp().getDevicesList().size();
            if (countData > 1) {
                tv_devices.setText(getString(R.string.device_count1, countData));
            } else {
                tv_devices.setText(getString(R.string.device_count0, countData));
            }
        }

        // setCompoundDrawables draws a drawable only inside its bounds, so each icon is given its
        // intrinsic size first. Without that it would not appear.
        if (!isLogin) {
            Drawable loginDrawable = getResources().getDrawable(R.mipmap.icon_login);
            loginDrawable.setBounds(0, 0, loginDrawable.getMinimumWidth(), loginDrawable.getMinimumHeight());
            tv_logout.setCompoundDrawables(loginDrawable, null, null, null);
            tv_logout.setText(R.string.tab_login);
        } else {
            Drawable logoutDrawable = getResources().getDrawable(R.mipmap.icon_logout);
            logoutDrawable.setBounds(0, 0, logoutDrawable.getMinimumWidth(), logoutDrawable.getMinimumHeight());
            tv_logout.setCompoundDrawables(logoutDrawable, null, null, null);
            tv_logout.setText(R.string.tab_logout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_icon:
                // The cast assumes the host is a CenterActivity. A different host would throw
                // ClassCastException here.
                CenterActivity activity = (CenterActivity) getActivity();
                if (activity != null) {
                    activity.displayEditIcon();
                }
                break;
            case R.id.iv_qrcode:
                // Sharing opens only when the combined count is at least one. Otherwise a toast is
                // shown.
                if (App.getApp().getDataSize() + App.getApp().getDevicesList().size() > 0) {
                    startActivity(new Intent(getActivity(), SharingActivity.class));
                } else {
                    ToastUtils.showShort(R.string.hint_no_share);
                }
                break;
            case R.id.rl_information:
                if (App.getApp().getSettings0("isLogin")) {
                    startActivity(new Intent(getActivity(), InformationActivity.class));
                } else {
                    ToastUtils.showShort(R.string.str_no_information);
                }
                break;
            case R.id.rl_sharing:
                startActivity(new Intent(getActivity(), SharePreActivity.class));
                break;
            case R.id.rl_help:
                startActivity(new Intent(getActivity(), HelpPreActivity.class));
                break;
            case R.id.rl_clean:
                show();
                break;
            case R.id.rl_logout:
                CenterActivity usrActivity = (CenterActivity) getActivity();
                // Only a logged-in user gets the server logout and the cleared flags. The third
                // argument to put is true, which makes SPUtils commit synchronously, so the flags
                // are saved before the splash screen starts.
                if (App.getApp().getSettings0("isLogin")) {
                    okHttpImpl.getInstance().logout();
                    SPUtils spUtils = App.getApp().getSPUtils();
                    spUtils.put("isAutoLogin", false, true);
                    spUtils.put("isLogin", false, true);
                }
                // Wi-Fi devices are set offline and the splash screen is opened even when nobody
                // is logged in. This lets the same row act as the login entry.
                App.getApp().setAllWifiOffline();
                if (usrActivity != null) {
                    Intent intent = new Intent(usrActivity, SplashScreen.class);
                    intent.putExtra("isToTable", true);
                    startActivity(intent);
                    usrActivity.freeResourec();
                }
                break;
        }
    }

    /**
     * Asks for confirmation before wiping the app's data, and returns early when the fragment is
     * not attached to an activity.
     */
    private void show() {
        if (getActivity() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.str_clear_title)
                .setMessage(R.string.str_clear_content)
                .setNegativeButton(R.string.str_cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.str_clear, (dialog, which) -> {
                    // Preferences are cleared first, then the internal cache, databases, files and
                    // preference directories plus the external cache, then the app's stored data.
                    // Only after that does the app restart at the splash screen.
                    App.getApp().getSPUtils().clear();
                    CleanUtils.cleanInternalCache();
                    CleanUtils.cleanInternalDbs();
                    CleanUtils.cleanInternalFiles();
                    CleanUtils.cleanInternalSp();
                    CleanUtils.cleanExternalCache();
                    App.getApp().deleteAllDatas();
                    dialog.dismiss();
                    CenterActivity usr = (CenterActivity) getActivity();
                    if (usr != null) {
                        Intent intent = new Intent(usr, SplashScreen.class);
                        intent.putExtra("isToTable", true);
                        startActivity(intent);
                        usr.freeResourec();
                    }
                });
        AlertDialog dialog = builder.create();
        // Touching outside the dialog does nothing. The back key still cancels it, and the cancel
        // listener then dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(DialogInterface::dismiss);
        dialog.show();
        // Centering runs after show(), once the dialog window exists.
        BitmapUtil.setDialogCenter(getActivity(), dialog);
    }
}
