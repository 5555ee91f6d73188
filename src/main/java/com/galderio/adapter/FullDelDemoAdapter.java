/*
 * Shows Wi-Fi and BLE devices in one swipe-to-delete list, with every Wi-Fi device before every
 * BLE device. Row p is Wi-Fi entry p when p is below the Wi-Fi count, and otherwise BLE entry p
 * minus that count. getItem, onBindViewHolder and the notify helpers all use this same mapping.
 * Row clicks, long presses and delete taps go to one onSwipeListener along with the row's current
 * adapter position.
 */
package com.galderio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.R;
import com.galderio.bluetooth.data.BulkStatus;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.deviceInfo;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

public class FullDelDemoAdapter extends RecyclerView.Adapter<FullDelDemoAdapter.FullDelDemoVH> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<deviceInfo> wifiDevices;
    private List<DeviceModel> bleDevices;
    private onSwipeListener mOnSwipeListener;

    public FullDelDemoAdapter(Context context, List<deviceInfo> wifiDevices, List<DeviceModel> bleDevices) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.wifiDevices = wifiDevices;
        this.bleDevices = bleDevices;
    }

    /**
     * Only swaps the list references and does not notify the view, so the caller must refresh the
     * list afterward.
     */
    public void setData(List<deviceInfo> wifiDevices, List<DeviceModel> bleDevices) {
        this.wifiDevices = wifiDevices;
        this.bleDevices = bleDevices;
    }

    /**
     * Saves each Wi-Fi device's current status into its temp status and then marks it OFFLINE.
     * Binding shows the temp status whenever it is non-null, so rows redrawn by this call still
     * show the saved status, not OFFLINE. BLE entries are left unchanged.
     */
    public void dummyAllStatus() {
        Log.e("adapter", "setAllWifiOffline");
        for (deviceInfo o : wifiDevices) {
            o.setTempStatus(o.getStatus());
            o.setStatus(WiFiStatus.OFFLINE);
        }
        notifyDataSetChanged();
    }

    /**
     * This is a linear search by device id over the BLE list only. It returns the first match, or
     * -1 when nothing matches.
     */
    private int getPosition(int deviceId) {
        for (int i = 0; i < bleDevices.size(); i++) {
            if (bleDevices.get(i).getDeviceId() == deviceId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Refreshes the one Wi-Fi row whose index App finds for this ip. Wi-Fi rows come first, so
     * that index is already the row position.
     */
    public void notifyDataSetChanged(String ip) {
        int index = (int) App.getApp().foundIndexInfoById(wifiDevices, ip);
        this.notifyItemChanged(index);
    }

    public void notifyDataSetChanged(int deviceId) {
        int index = getPosition(deviceId);
        // BLE rows come after all Wi-Fi rows, so a found index is shifted by the Wi-Fi count. For
        // example, with 3 Wi-Fi devices, BLE index 1 becomes row 4. A -1 result is not shifted.
        if (index >= 0) index += wifiDevices.size();
        this.notifyItemChanged(index);
    }

    @NonNull
    @Override
    public FullDelDemoVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_device3, parent, false);
        return new FullDelDemoVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FullDelDemoVH holder, int position) {
        // The row layout's root has to be a SwipeMenuLayout, or this cast fails.
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
        swipeMenuLayout.setIos(false);
        swipeMenuLayout.setLeftSwipe(true);


        if (position < wifiDevices.size()) {
            final deviceInfo deviceInfo = wifiDevices.get(position);
            // A saved temp status wins over the live status, so rows frozen by dummyAllStatus keep
            // their earlier state.
            WiFiStatus wiFiStatus = deviceInfo.getTempStatus();
            if (wiFiStatus == null) {
                wiFiStatus = deviceInfo.getStatus();
                Log.e("traceFresh", "FullDelDemoAdapter getStatus = " + wiFiStatus);
            } else {
                Log.e("traceFresh", "FullDelDemoAdapter getTempStatus = " + wiFiStatus);
            }

            holder.tv_uname.setText(deviceInfo.getUname());
            // A null status counts as offline. When ENABLE_SHOW_NET_MODE is on, offline text is
            // red, LAN text is orange and any other online status uses bt_normal. When it is off,
            // offline text is dark gray and online text is white.
            if (wiFiStatus == null || wiFiStatus == WiFiStatus.OFFLINE) {
                holder.iv_type.setBackgroundResource(R.mipmap.offline_wifi);
                holder.tv_status.setText(R.string.str_offline);
                if (App.getApp().getSettings0("ENABLE_SHOW_NET_MODE")) {
                    holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.red_f93f25));
                } else {
                    holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.darkgray));
                }
            } else {
                holder.iv_type.setBackgroundResource(R.mipmap.online_wifi);
                holder.tv_status.setText(R.string.str_online);
                if (App.getApp().getSettings0("ENABLE_SHOW_NET_MODE")) {
                    if (wiFiStatus == WiFiStatus.ONLINE_LAN) {
                        holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.orange));
                    } else {
                        holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.bt_normal));
                    }
                } else {
                    holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            }
        } else if (position < wifiDevices.size() + bleDevices.size()) {
            DeviceModel deviceModel = bleDevices.get(position - wifiDevices.size());
            holder.tv_uname.setText(deviceModel.getDeviceNameExt());
            // BLE rows use only OFFLINE versus anything else. With net mode shown, every online
            // BLE row is orange, just like Wi-Fi on LAN.
            if (deviceModel.getStatus() == BulkStatus.OFFLINE) {
                holder.iv_type.setBackgroundResource(R.mipmap.offline_ble);
                holder.tv_status.setText(R.string.str_offline);
                if (App.getApp().getSettings0("ENABLE_SHOW_NET_MODE")) {
                    holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.red_f93f25));
                } else {
                    holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.darkgray));
                }
            } else {
                holder.iv_type.setBackgroundResource(R.mipmap.online_ble);
                holder.tv_status.setText(R.string.str_online);
                if (App.getApp().getSettings0("ENABLE_SHOW_NET_MODE")) {
                    holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.orange));
                } else {
                    holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            }
        }


        // The listeners are set again on every bind. Each one asks for the position when it fires,
        // not the position it was bound with, so a row that moved still reports where it is now.
        holder.rl_base.setOnLongClickListener(v -> {
            if (mOnSwipeListener != null)
                return mOnSwipeListener.onLongClick(v, holder.getAdapterPosition());
            // Without a listener the long press is not consumed.
            return false;
        });

        holder.tv_delete.setOnClickListener(v -> {
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onDel(v, holder.getAdapterPosition());
            }
        });

        holder.rl_base.setOnClickListener(v -> {
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onClick(v, holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return wifiDevices.size() + bleDevices.size();
    }

    /**
     * Returns either a deviceInfo or a DeviceModel, so callers must check the type. It returns
     * null for a negative or out-of-range position.
     */
    public Object getItem(int position) {
        if (position < 0) return null;
        if (position < wifiDevices.size()) {
            return wifiDevices.get(position);
        } else if (position < wifiDevices.size() + bleDevices.size()) {
            position = position - wifiDevices.size();
            return bleDevices.get(position);
        }
        return null;
    }

    /**
     * The listener is read each time an event fires, so it can be set or replaced after the rows
     * are bound.
     */
    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }

    public interface onSwipeListener {
        void onDel(View v, int pos);

        void onClick(View v, int pos);

        boolean onLongClick(View v, int pos);
    }

    static class FullDelDemoVH extends RecyclerView.ViewHolder {
        private final RelativeLayout rl_base;
        private final TextView tv_uname;
        private final TextView tv_status;
        private final ImageView iv_type;
        private final TextView tv_delete;


        FullDelDemoVH(View itemView) {
            super(itemView);
            rl_base = itemView.findViewById(R.id.rl_base);
            tv_uname = itemView.findViewById(R.id.tv_uname);
            tv_status = itemView.findViewById(R.id.tv_status);
            iv_type = itemView.findViewById(R.id.iv_type);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }
    }
}
