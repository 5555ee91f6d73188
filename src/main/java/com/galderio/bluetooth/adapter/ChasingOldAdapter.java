/*
 * Lists devices as striped rows of item_stripes_old, each with the device name and one
 * DropdownButton2 picker for an order number. Each holder builds the choices "--" followed by "1"
 * up to the device count when it is created, and it reports a pick as the choice text plus the row
 * position to the OnChasingClickListener; the DeviceModel is not updated here. Binding shows the
 * device name, colors the background by position, and puts the stored order number on the picker,
 * or "--" when that number is zero or beyond the bound. Direction, location and long presses go to
 * the same listener.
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
import com.galderio.bluetooth.widget.DropdownButton2;

import java.util.ArrayList;
import java.util.List;

public class ChasingOldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<DeviceModel> models;
    private final Context context;
    /**
     * Handed to holders in onCreateViewHolder, so it must be set before rows are built for them to
     * use it.
     */
    private OnChasingClickListener mOnChasingClickListener;

    public void setOnChasingClickListener(OnChasingClickListener onChasingClickListener) {
        this.mOnChasingClickListener = onChasingClickListener;
    }

    public ChasingOldAdapter(Context context, List<DeviceModel> devices) {
        this.context = context;
        this.models = devices;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_stripes_old, parent, false);
        // models.size() at this moment fixes the dropdown length of this holder, including when
        // the holder is reused later.
        return new normalViewHolder(view, models.size(), mOnChasingClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        normalViewHolder quotesHolder = (normalViewHolder) holder;
        final DeviceModel deviceModel = getItem(position);
        quotesHolder.tv_products.setText(deviceModel.getDeviceName());
        // Even positions use group_bg0 and odd ones group_bg2.
        if (position % 2 == 0)
            quotesHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg0));
        else
            quotesHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg2));


        // The bound is the device count capped at 255, with no plus one. With 3 devices an order
        // of 3 is shown and 4 shows "--"; with 300 devices any order above 255 shows "--".
        int deviceNumber = Math.min(255, getItemCount());
        if (deviceModel.getDeviceStringNumber() > deviceNumber || deviceModel.getDeviceStringNumber() == 0) {
            quotesHolder.db_order.setText("--");
        } else {
            String str = String.valueOf(deviceModel.getDeviceStringNumber());
            quotesHolder.db_order.setText(str);
        }
    }

    public DeviceModel getItem(int position) {
        return models.get(position);
    }


    @Override
    public int getItemCount() {
        return models.size();
    }

    static class normalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_products;
        /**
         * Index 0 is "--" and index n is the string of n; a picked index is turned back into its
         * text through this list.
         */
        private final List<String> datas;
        private final DropdownButton2 db_order;
        /**
         * The last index picked, kept in the holder only and not reset by onBindViewHolder.
         */
        private int ordersel;
        private final OnChasingClickListener mOnChasingClickListener;
        private final View itemView;

        normalViewHolder(View itemView, int deviceNumber, OnChasingClickListener onChasingClickListener) {
            super(itemView);
            tv_products = itemView.findViewById(R.id.tv_products);
            ImageView iv_direction = itemView.findViewById(R.id.iv_direction);
            TextView tv_location = itemView.findViewById(R.id.tv_location);
            datas = new ArrayList<>();
            // Builds deviceNumber + 1 entries; for example, 2 devices give "--", "1", "2".
            for (int n = 0; n < deviceNumber + 1; n++) {
                if (n == 0)
                    datas.add("--");
                else
                    datas.add(String.valueOf(n));
            }

            ordersel = 0;
            db_order = itemView.findViewById(R.id.db_order);
            db_order.setData(ordersel, datas);
            // Stores the index, updates the button and reports the matching text, so index 0
            // reports "--".
            db_order.setOnDropItemSelectListener(onSelect -> {
                ordersel = onSelect;
                db_order.setSelected(ordersel);
                if (onChasingClickListener != null) {
                    onChasingClickListener.onOrderClick(datas.get(ordersel), getLayoutPosition());
                }
            });

            mOnChasingClickListener = onChasingClickListener;
            iv_direction.setOnClickListener(this);
            tv_location.setOnClickListener(this);
            this.itemView = itemView;
            // The long press counts as consumed only when the listener returns true.
            itemView.setOnLongClickListener(view -> {
                if (onChasingClickListener != null) {
                    return onChasingClickListener.onLongClick(view, getLayoutPosition());
                }
                return false;
            });
        }

        @Override
        public void onClick(View view) {
            // One handler serves both the direction icon and the location text, so it branches on
            // the view id.
            int id = view.getId();
            if (id == R.id.iv_direction) {
                if (mOnChasingClickListener != null) {
                    mOnChasingClickListener.onDirectionClick(view, getLayoutPosition());
                }
            } else if (id == R.id.tv_location) {
                if (mOnChasingClickListener != null) {
                    mOnChasingClickListener.onLocationClick(getLayoutPosition());
                }
            }
        }

    }
}
