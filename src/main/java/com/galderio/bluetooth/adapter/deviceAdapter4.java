/*
 * Shows a list of DeviceModel rows in a RecyclerView with the item_device4 layout and turns taps
 * on them into OnChasingClickListener callbacks. The list comes from the constructor or setDatas
 * and is kept by reference. onCreateViewHolder inflates a row and gives the listener to a
 * ViewHolder, and onBindViewHolder writes the name and picks text colours from the batch id. The
 * ViewHolder maps taps on tv_add and tv_location, and long-presses on the row, to callbacks that
 * carry the row's layout position.
 */
package com.galderio.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.R;
import com.galderio.bluetooth.OnChasingClickListener;
import com.galderio.bluetooth.data.DeviceModel;

import java.util.List;

public class deviceAdapter4 extends RecyclerView.Adapter<deviceAdapter4.ViewHolder> {

    /**
     * getItem, onBindViewHolder and getItemCount all read this list with no null check, so it must
     * not be null once RecyclerView asks for the item count.
     */
    private List<DeviceModel> datas;
    private final OnChasingClickListener mOnChasingClickListener;
    private final Context mContext;
    public deviceAdapter4(Context context, List<DeviceModel> datas, OnChasingClickListener onChasingClickListener){
        this.datas = datas;
        mContext = context;
        mOnChasingClickListener = onChasingClickListener;
    }
    /**
     * Swaps in the whole list and calls notifyDataSetChanged, so every visible row is rebound and
     * no per-item change events are sent.
     */
    public void setDatas(List<DeviceModel> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }
    /**
     * Returns null instead of throwing for an index outside 0..size-1, such as -1 or size, so
     * callers passing a click position must check the result.
     */
    public DeviceModel getItem(int position){
        if(position >=0 && position < datas.size()){
            return datas.get(position);
        } else {
            return null;
        }
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device4, parent, false);
        return new ViewHolder(view, mOnChasingClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceModel deviceModel = datas.get(position);
        // Hidden on every bind, so no row of this adapter shows iv_type.
        holder.iv_type.setVisibility(View.GONE);
        holder.tv_uname.setText(deviceModel.getDeviceNameExt2());


        // A batch id below 48 paints all three text views gray, and 48 or more paints them white;
        // e.g. 47 gives gray and 48 gives white. Both branches set all three colours because a
        // recycled holder keeps the colours of the row it showed before.
        if(deviceModel.getBatchId() < 48){
            holder.tv_uname.setTextColor(mContext.getResources().getColor(R.color.textColorGray));
            holder.tv_location.setTextColor(mContext.getResources().getColor(R.color.textColorGray));
            holder.tv_add.setTextColor(mContext.getResources().getColor(R.color.textColorGray));
        }else {
            holder.tv_uname.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_location.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_add.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_add;
        ImageView iv_type;
        TextView tv_uname;
        TextView tv_location;
        private final OnChasingClickListener mOnChasingClickListener;
        ViewHolder(View itemView,OnChasingClickListener onChasingClickListener) {
            super(itemView);
            tv_add = itemView.findViewById(R.id.tv_add);
            iv_type = itemView.findViewById(R.id.iv_type);
            tv_uname = itemView.findViewById(R.id.tv_uname);
            tv_location = itemView.findViewById(R.id.tv_location);

            tv_add.setOnClickListener(this);
            tv_location.setOnClickListener(this);
            mOnChasingClickListener = onChasingClickListener;
            // Returns false, so the long-press is reported as not consumed; the callback gets the
            // row view and its layout position.
            itemView.setOnLongClickListener(v -> {
                if(onChasingClickListener != null){
                    onChasingClickListener.onLongClick(v,getLayoutPosition());
                }
                return false;
            });
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id: tv_add passes the view and position to onDirectionClick, and
            // tv_location passes only the position to onLocationClick.
            int id = v.getId();
            if (id == R.id.tv_add) {
                if(mOnChasingClickListener != null){
                    mOnChasingClickListener.onDirectionClick(v, getLayoutPosition());
                }
            } else if (id == R.id.tv_location) {
                if(mOnChasingClickListener != null){
                    mOnChasingClickListener.onLocationClick(getLayoutPosition());
                }
            }
        }
    }

}
