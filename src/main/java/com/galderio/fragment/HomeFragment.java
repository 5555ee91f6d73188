/*
 * Shows one swipe-to-delete list holding Wi-Fi devices (deviceInfo from App.getData) and Bluetooth
 * devices (DeviceModel from App.getDevicesList), with an empty-state layout and a badge counting
 * Bluetooth devices that are not offline. The hosting CenterActivity drives it: it calls the add,
 * remove and fresh methods after changing App's data, and it receives row clicks and deletes
 * through the ICallBack set by setMsgListener. Pull-to-refresh and some resumes ask CenterActivity
 * to reload user data. Each update path runs freshLayoutView before notifying the adapter so the
 * badge and empty state match the data.
 */
package com.galderio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.ICallBack;
import com.galderio.R;
import com.galderio.activity.AddPreviewActivity;
import com.galderio.activity.CenterActivity;
import com.galderio.adapter.FullDelDemoAdapter;
import com.galderio.bluetooth.activity.BLEMainActivity;
import com.galderio.bluetooth.data.BulkStatus;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.Constant;
import com.galderio.widget.RecyclerViewOnTouchListener;
import com.galderio.widget.ShowRecyclerView;
import com.galderio.widget.VerticalSwipeRefreshLayout;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.deviceInfo;

import java.lang.reflect.Field;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener  {
    private static final String ARG_SHOW_TEXT = "text";
    private static final String TAG = HomeFragment.class.getSimpleName();

    private Context mContext;

    private View view;
    private VerticalSwipeRefreshLayout srl_trees;
    private RelativeLayout ll_empty;
    private ShowRecyclerView rv_trees;
    private FullDelDemoAdapter adapter;
    /**
     * Written by setUserVisibleHint, onHiddenChanged, onResume and onPause; whichever ran last
     * decides what isVisibleToUser() returns.
     */
    private boolean isVisibleToUser;
    private TextView tv_control;
    /**
     * Receives row clicks and deletes from the adapter; while it is null those events are dropped.
     */
    private ICallBack msgListener;

    public static HomeFragment newInstance(String text) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment(){
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG,"setUserVisibleHint isVisibleToUser = "+isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG,"onHiddenChanged hidden = "+hidden);
        this.isVisibleToUser = !hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG,"onResume");
        isVisibleToUser = true;
        // Posted to the list view so the check runs on the main thread after pending view work.
        // When the force flag is set the host reloads and setForceRefresh(false) is called;
        // otherwise only badge and empty state are redrawn, plus a reload when every Wi-Fi device
        // is offline.
        rv_trees.post(() -> {
            if (App.getApp().getSettings0("isForceFresh")) {
                Log.e("traceFresh","HomeFragment isForceFresh = true");
                freshUserInfo();
                App.getApp().setForceRefresh(false);
            }else{
                freshLayoutView();
                Log.e("traceFresh","HomeFragment isForceFresh = false");
                if(App.getApp().isAllWifiOffline())
                    freshUserInfo();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG,"onPause");
        isVisibleToUser = false;
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container,false);
        Log.e(TAG,"onCreateView");
        mContext = getActivity();
        initRecyclerView();
        return view;
    }

    public void dummyAllStatus() {
        if(adapter != null) {
            adapter.dummyAllStatus();
        }
    }

    public void setRefreshing(boolean refreshing){
        // srl_trees is assigned in onCreateView, so this must not be called before the view
        // exists.
        srl_trees.setRefreshing(refreshing);
    }

    /**
     * 刷新设备列表
     */
    private void freshUserInfo() {
        // Reloading is done by the host; while detached getActivity() is null and nothing happens.
        CenterActivity mainActivity = (CenterActivity)getActivity();
        if(mainActivity != null)
            mainActivity.freshUserInfo();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_empty:
                startActivity(new Intent(mContext, AddPreviewActivity.class));
                break;
            case R.id.tv_control:
                startActivity(new Intent(mContext, BLEMainActivity.class));
                break;
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {

        tv_control = view.findViewById(R.id.tv_control);
        tv_control.setOnClickListener(this);
        srl_trees = view.findViewById(R.id.srl_trees);
        srl_trees.setColorSchemeColors(mContext.getResources().getColor(R.color.themeColor));
        srl_trees.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isAdded()) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // The pull distance is 60% of the parent's height, capped at 500dp. With a
                    // 1000px parent and density 3: min(600, 1500) gives 600px.
                    float distance = Math.min(((View) srl_trees.getParent()).getHeight() * 0.6f, 500 * metrics.density);
                    try {
                        // Writes the pull distance into a private field of SwipeRefreshLayout by
                        // reflection; if that fails the exception is only printed and the default
                        // distance stays.
                        Field field = SwipeRefreshLayout.class.getDeclaredField("mDistanceToTriggerSync");
                        field.setAccessible(true);
                        field.setFloat(srl_trees, distance); // 改变松开刷新的距离,设置完距离后，刷新的样式还是显示在以前的固定地方
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Removed after the first run while attached, so the distance is set once;
                    // while not attached the listener stays and tries again on the next layout.
                    srl_trees.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Pulling asks the host to reload; setRefreshing lets the caller stop the spinner.
        srl_trees.setOnRefreshListener(this::freshUserInfo);
        ll_empty = view.findViewById(R.id.ll_empty);
        rv_trees = view.findViewById(R.id.rv_trees);
        rv_trees.setLayoutManager(new TopLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_trees.setHasFixedSize(true);
        //设置自定义ItemDecoration
        rv_trees.addItemDecoration(Constant.createDivider0(getActivity()));
        rv_trees.setOnTouchListener(new RecyclerViewOnTouchListener());

        // Runs before the adapter exists; it only needs tv_control, ll_empty, srl_trees and
        // rv_trees, all of which are looked up above.
        freshLayoutView();

        adapter = new FullDelDemoAdapter(mContext, App.getApp().getData(), App.getApp().getDevicesList());
        adapter.setOnDelListener(new FullDelDemoAdapter.onSwipeListener() {
            @Override
            public void onDel(View view,int pos) {
                if (msgListener != null) {
                    // Delete and click pass codes 35 and 34 with the row position to the host,
                    // which acts on them.
                    msgListener.get_message_from_Fragment(35, pos);
                }
            }

            @Override
            public void onClick(View view, int pos) {
                if (msgListener != null) {
                    msgListener.get_message_from_Fragment(34, pos);
                }
            }

            @Override
            public boolean onLongClick(View view, int pos) {
                // Only with the long-press setting on, the row's device id is shown in a toast for
                // either row type; the method returns false in every case.
                if(App.getApp().getSettings0("ENABLE_LONG_PREESS")){
                    Object item = getItem(pos);
                    if(item instanceof deviceInfo){
                        deviceInfo device = (deviceInfo)item;
                        ToastUtils.showLong(getString(R.string.hint_device_id,device.getDeviceSTId()));
                    }
                    if(item instanceof DeviceModel){
                        DeviceModel device = (DeviceModel)item;
                        ToastUtils.showLong(getString(R.string.hint_device_id,device.getDeviceSTId()));
                    }
                }
                return false;
            }
        });
        rv_trees.setAdapter(adapter);
        View iv_empty = view.findViewById(R.id.iv_empty);
        iv_empty.setOnClickListener(this);
    }

    private void freshLayoutView(){
        List<DeviceModel> mList = App.getApp().getDevicesList();
        int count = 0;
        // Counts every Bluetooth device whose status is not OFFLINE; with three devices and one
        // offline the badge reads 2.
        if(mList.size() > 0){
            for (DeviceModel device: mList) {
                if(device.getStatus() != BulkStatus.OFFLINE)
                    count++;
            }
        }
        if(count > 0) {
            tv_control.setText(String.valueOf(count));
            tv_control.setVisibility(View.VISIBLE);
        }else{
            tv_control.setText("0");
            // With no online device the badge reads 0, and this setting decides whether it stays
            // visible.
            if(!App.getApp().getSettings0("ENABLE_SHOW_MAIN_CONTROL_NO_DEVICE"))
                tv_control.setVisibility(View.INVISIBLE);
            else
                tv_control.setVisibility(View.VISIBLE);
        }
        // The list and its refresh layout are hidden together only when both the Wi-Fi data and
        // the Bluetooth list are empty.
        if(App.getApp().getDataSize() > 0 || App.getApp().getDevicesList().size()>0){
            ll_empty.setVisibility(View.INVISIBLE);
            rv_trees.setVisibility(View.VISIBLE);
            srl_trees.setVisibility(View.VISIBLE);
        }else {
            ll_empty.setVisibility(View.VISIBLE);
            rv_trees.setVisibility(View.INVISIBLE);
            srl_trees.setVisibility(View.INVISIBLE);
        }
    }

    public void removefreshRecyclerView(int position){
        freshLayoutView();
        if(adapter != null)
            adapter.notifyItemRemoved(position);
    }

    public void addWifiDevice(int position){
        freshLayoutView();
        if(adapter != null) {
            adapter.notifyItemInserted(position);
            // Rebinds the rows shifted down by the insert. With 5 items after inserting at 2, rows
            // 3 and 4 are changed (count 5 - 2 - 1 = 2).
            adapter.notifyItemRangeChanged(position + 1, adapter.getItemCount() - position - 1);
        }
    }

    public void removeWifiDevice(int position){
        freshLayoutView();
        if(adapter != null) {
            adapter.notifyItemRemoved(position);
            // Rebinds the rows from the removed position to the end. With 4 items left after
            // removing position 1, rows 1 to 3 are changed (count 4 - 1 = 3).
            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position );
        }

    }

    public void freshRecyclerView() {
        CenterActivity mainActivity = (CenterActivity)getActivity();
        // A progress dialog wraps the full redraw and is closed afterwards; without a host both
        // steps are skipped.
        if(mainActivity != null)
            mainActivity.showProgress(R.string.loading_dialog_text);
        freshLayoutView();
        if(adapter != null)
            adapter.notifyDataSetChanged();
        if(mainActivity != null)
            mainActivity.closeProgress(false);
    }

    public void freshRecyclerView(Message msg) {
        freshLayoutView();
        if(adapter != null) {
            // arg1 selects the update: 1 redraws one position when arg2 is at least 0 and all rows
            // otherwise, 2 redraws the row of the device id carried in obj, and any other value
            // only refreshes badge and empty state.
            if(msg.arg1 == 1){
                if(msg.arg2 >= 0)
                    adapter.notifyDataSetChanged(msg.arg2);
                else
                    adapter.notifyDataSetChanged();
            }
            if(msg.arg1 == 2){
                String deviceId = (String)msg.obj;
                adapter.notifyDataSetChanged(deviceId);
            }
        }
    }

    public Object getItem(int position){
        return adapter.getItem(position);
    }

    /**
     * Finds the first Wi-Fi device with this id, stores the new ip, marks it ONLINE_LAN and clears
     * its temp status. Returns true and redraws its row only when it was not already ONLINE_LAN;
     * returns false when it already was or when no device has the id.
     */
    public boolean freshExist(String deviceId, String ip){
        for (deviceInfo info : App.getApp().getData()){
            if(info.getDeviceSTId().equals(deviceId)){
                info.setIp(ip);
                WiFiStatus old_status = info.getStatus();
                Log.e("traceFresh","old device "+info.getDeviceSTId()+" online");
                info.setStatus(WiFiStatus.ONLINE_LAN);
                info.setTempStatus(null);
                if(adapter != null)
                    if(old_status != WiFiStatus.ONLINE_LAN)
                        adapter.notifyDataSetChanged(deviceId);
                return (old_status != WiFiStatus.ONLINE_LAN);
            }
        }
        return false;
    }

    public void setMsgListener(ICallBack msgListener) {
        this.msgListener = msgListener;
    }
}
