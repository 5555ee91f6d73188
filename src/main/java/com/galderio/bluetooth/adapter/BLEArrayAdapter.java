/*
 * Shows a list of DeviceModel entries as item_stripe rows, each an IconNumberView filled with the
 * device name, image and selected state. The adapter keeps the list it is given rather than a
 * copy, so changes the caller makes to that list appear when rows are next bound. Click and
 * long-click listeners are handed to each ViewHolder when it is created, and the holder reports
 * the row's layout position back to them.
 */
package com.galderio.bluetooth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.OnItemClickListener;
import com.galderio.R;
import com.galderio.bluetooth.OnItemLongClickListener;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.widget.IconNumberView;

import java.util.List;

public class BLEArrayAdapter extends RecyclerView.Adapter<BLEArrayAdapter.ViewHolder> {
    /**
     * Indexed by position in onBindViewHolder and sized in getItemCount, so it must not be null.
     */
    private final List<DeviceModel> devices;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mOnLongClickListener;

    public BLEArrayAdapter(List<DeviceModel> devices) {
        this.devices = devices;
    }

    /**
     * Both listeners are read only in onCreateViewHolder, so call this before the list creates its
     * rows; holders built earlier keep the listeners they were built with, which may be null.
     */
    public void setmClickListener(OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
        this.mClickListener = onItemClickListener;
        this.mOnLongClickListener = onItemLongClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stripe, parent, false);
        return new ViewHolder(view, mClickListener, mOnLongClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DeviceModel deviceModel = devices.get(position);
        holder.ctv_item.setNormalData(deviceModel.getDeviceName(), deviceModel.getImg());
        holder.ctv_item.setChecked(deviceModel.getIsSelected());
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Registers itself on the whole row view, so a tap or long press anywhere in the row is
     * forwarded with the row's layout position.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final IconNumberView ctv_item;
        private final OnItemClickListener mOnItemClickListener;
        private final OnItemLongClickListener mOnLongClickListener;

        ViewHolder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView);
            ctv_item = itemView.findViewById(R.id.ctv_item);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            this.mOnItemClickListener = onItemClickListener;
            this.mOnLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mOnLongClickListener != null) {
                mOnLongClickListener.onLongClick(getLayoutPosition());
            }
            // Returning false leaves the long press unconsumed, so the framework also runs this
            // row's onClick when the finger lifts.
            return false;
        }
    }
}
