/*
 * Shows scanned devices as item_device1 rows with an extended name, a type image and a selection
 * checkbox. Toggling a checkbox writes the new state into that row's DeviceModel, then tells the
 * OnCheckedListener whether any device in the list is now selected, which isPushable works out by
 * scanning every model. getItem returns null instead of throwing for a bad position or an empty
 * list, and both binding and the checkbox handler skip null models. Long presses report the row
 * position to the same listener.
 */
package com.galderio.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.OnCheckedListener;
import com.galderio.R;
import com.galderio.bluetooth.data.DeviceModel;

import java.util.List;

public class ScanBLEAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<DeviceModel> models;
    private final Context context;
    private OnCheckedListener mOnCheckedListener;

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.mOnCheckedListener = onCheckedListener;
    }

    public ScanBLEAdapter(Context context, List<DeviceModel> devices) {
        this.context = context;
        this.models = devices;
    }

    /**
     * Returns true at the first non-null selected model. An empty list, or one holding only null
     * or unselected models, gives false; selected flags false, true, false return true at the
     * second entry.
     */
    private boolean isPushable() {
        for (DeviceModel model : models) {
            if (model != null && model.getIsSelected()) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_device1, parent, false);
        // The holder keeps the listener it gets here, so setOnCheckedListener must run before rows
        // are created.
        return new normalViewHolder(view, mOnCheckedListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        normalViewHolder quotesHolder = (normalViewHolder) holder;
        final DeviceModel deviceModel = getItem(position);
        if (deviceModel == null)
            return;
        quotesHolder.tv_uname.setText(deviceModel.getDeviceNameExt());
        quotesHolder.iv_type.setImageResource(deviceModel.getImg());
        // setChecked fires the holder's onCheckedChanged whenever the state actually changes, so
        // binding a reused row can also call the listener.
        quotesHolder.cb_select.setChecked(deviceModel.getIsSelected());
    }


    public DeviceModel getItem(int position) {
        // Guards null, empty and out-of-range positions, so callers get null instead of an
        // exception.
        if (models == null || models.size() == 0 || position < 0 || position >= models.size()) {
            return null;
        }
        return models.get(position);
    }


    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Non-static so the checkbox handler can reach the adapter's getItem and isPushable.
     */
    class normalViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private final TextView tv_uname;
        private final CheckBox cb_select;
        private final ImageView iv_type;
        private final OnCheckedListener mOnCheckedListener;

        normalViewHolder(View itemView, OnCheckedListener onCheckedListener) {
            super(itemView);
            tv_uname = itemView.findViewById(R.id.tv_uname);
            cb_select = itemView.findViewById(R.id.cb_select);
            iv_type = itemView.findViewById(R.id.iv_type);
            cb_select.setOnCheckedChangeListener(this);
            mOnCheckedListener = onCheckedListener;

            itemView.setOnLongClickListener(view -> {
                if (onCheckedListener != null) {
                    onCheckedListener.onLongClick(getLayoutPosition());
                }
                // Always returns false, so the long press is never consumed, even when a listener
                // is set.
                return false;
            });
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The layout position maps the toggled box back to its model; a position outside the
            // list yields null and the change is dropped.
            final DeviceModel model = getItem(getLayoutPosition());
            if (model != null) {
                model.setIsSelected(isChecked);

                if (mOnCheckedListener != null) {
                    mOnCheckedListener.isPushable(isPushable());
                }
            }

        }
    }

}
