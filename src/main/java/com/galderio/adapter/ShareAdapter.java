/*
 * Lists the devices that can be picked for sharing, with every Wi-Fi device before every BLE
 * device. Row p is Wi-Fi entry p when p is below the Wi-Fi count, and otherwise BLE entry p minus
 * that count. getItem and the notify helpers use this same mapping. A tap reports only its adapter
 * position, and the caller uses getItem to turn that into a device.
 */
package com.galderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.OnItemClickListener;
import com.galderio.R;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.wifi.data.deviceInfo;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.shareViewHolder> {


    private List<deviceInfo> wifiDevices;
    private List<DeviceModel> bleDevices;
    private final LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Each holder copies the listener when it is created. Set this before the list creates its
     * rows, or rows that already exist keep the old listener, which may be null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public ShareAdapter(Context context, List<deviceInfo> wifiDevices, List<DeviceModel> bleDevices) {
        mInflater = LayoutInflater.from(context);
        this.wifiDevices = wifiDevices;
        this.bleDevices = bleDevices;
    }

    /**
     * Only replaces the references and does not notify the view, so the caller must refresh the
     * list afterward.
     */
    public void setData(List<deviceInfo> wifiDevices, List<DeviceModel> bleDevices) {
        this.wifiDevices = wifiDevices;
        this.bleDevices = bleDevices;
    }

    /**
     * This is a linear search by device id over the BLE list only. It returns the first match, or
     * -1.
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
     * Wi-Fi rows come first, so the index App finds for this ip is already the row position.
     */
    public void notifyDataSetChanged(String ip) {
        int index = (int) App.getApp().foundIndexInfoById(wifiDevices, ip);
        this.notifyItemChanged(index);
    }

    /**
     * The BLE index is shifted past the Wi-Fi rows. For example, with 2 Wi-Fi devices, BLE index 0
     * becomes row 2.
     */
    public void notifyDataSetChanged(int deviceId) {
        int index = getPosition(deviceId);
        if (index >= 0) index += wifiDevices.size();
        this.notifyItemChanged(index);
    }

    @NonNull
    @Override
    public shareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_share, parent, false);
        return new shareViewHolder(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull shareViewHolder holder, int position) {


        // Every row uses the online icon for its kind, whatever the device's status is.
        if (position < wifiDevices.size()) {
            final deviceInfo deviceInfo = wifiDevices.get(position);
            holder.tv_uname.setText(deviceInfo.getUname());
            holder.iv_type.setBackgroundResource(R.mipmap.online_wifi);


        } else if (position < wifiDevices.size() + bleDevices.size()) {
            DeviceModel deviceModel = bleDevices.get(position - wifiDevices.size());
            holder.tv_uname.setText(deviceModel.getDeviceNameExt());
            holder.iv_type.setBackgroundResource(R.mipmap.online_ble);

        }

    }

    @Override
    public int getItemCount() {
        return wifiDevices.size() + bleDevices.size();
    }

    /**
     * Returns a deviceInfo, a DeviceModel or null, so callers must check the type.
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

    static class shareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_uname;
        private final ImageView iv_type;
        private final OnItemClickListener mOnItemClickListener;

        shareViewHolder(View itemView, OnItemClickListener mOnItemClickListener) {
            super(itemView);
            tv_uname = itemView.findViewById(R.id.tv_uname);
            iv_type = itemView.findViewById(R.id.iv_type);
            this.mOnItemClickListener = mOnItemClickListener;
            itemView.setOnClickListener(this);
        }

        /**
         * The position is read at tap time, so a row that has moved reports where it is now.
         */
        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
