/*
 * Lists devices as striped rows of item_stripes, each with the device name and two DropdownButton2
 * pickers, one for a group number and one for an order number. Each holder builds its own choice
 * list, "--" followed by "1" up to the device count, when it is created, and it keeps the picked
 * index itself. Selections go to the OnChasingClickListener as the chosen text plus the row
 * position; the DeviceModel is not changed here. Binding shows the model's stored numbers on the
 * pickers and replaces zero or out-of-range values with "--". Direction icon taps, location taps
 * and long presses go to the same listener.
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

public class ChasingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<DeviceModel> models;
    private final Context context;
    /**
     * Captured by each holder in onCreateViewHolder, so it must be set before rows are created for
     * it to reach them.
     */
    private OnChasingClickListener mOnChasingClickListener;

    public void setOnChasingClickListener(OnChasingClickListener onChasingClickListener) {
        this.mOnChasingClickListener = onChasingClickListener;
    }

    public ChasingAdapter(Context context, List<DeviceModel> devices) {
        this.context = context;
        this.models = devices;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_stripes, parent, false);
        // The size passed here fixes this holder's dropdown length; a holder reused after the list
        // grows or shrinks keeps the length it was built with.
        return new normalViewHolder(view, models.size(), mOnChasingClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        normalViewHolder quotesHolder = (normalViewHolder) holder;
        final DeviceModel deviceModel = getItem(position);
        quotesHolder.tv_products.setText(deviceModel.getDeviceName());
        // Even positions get group_bg0 and odd ones group_bg2, which gives alternating row colors.
        if (position % 2 == 0)
            quotesHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg0));
        else
            quotesHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg2));

        // Upper bound for the numbers shown, capped at 15. With 4 devices it is min(15, 5) = 5,
        // and with 20 devices it is 15.
        int deviceNumber = Math.min(15, getItemCount() + 1);

        // An order number is shown when it lies from 1 up to deviceNumber inclusive, and 0 or
        // anything larger shows "--". With 4 devices, order 5 is shown but order 6 is not.
        if (deviceModel.getDeviceStringNumber() > deviceNumber || deviceModel.getDeviceStringNumber() == 0) {
            quotesHolder.db_order.setText("--");
        } else {
            String str = String.valueOf(deviceModel.getDeviceStringNumber());
            quotesHolder.db_order.setText(str);
        }

        // The group check uses >=, so its bound is one lower than the order bound: with 4 devices,
        // group 4 is shown but group 5 shows "--".
        if (deviceModel.getDeviceGroupNumber() >= deviceNumber || deviceModel.getDeviceGroupNumber() == 0) {
            quotesHolder.db_group.setText("--");
        } else {
            String str = String.valueOf(deviceModel.getDeviceGroupNumber());
            quotesHolder.db_group.setText(str);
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
        private final DropdownButton2 db_group;
        /**
         * Choice texts shared by both pickers; index 0 is "--" and index n is the string of n.
         */
        List<String> datas;
        /**
         * Picked indexes live only in the holder; onBindViewHolder sets the button text but does
         * not reset groupsel or ordersel.
         */
        private int groupsel;
        private final DropdownButton2 db_order;
        private int ordersel;
        private final OnChasingClickListener mOnChasingClickListener;
        private final View itemView;

        normalViewHolder(View itemView, int deviceNumber, OnChasingClickListener onChasingClickListener) {
            super(itemView);
            tv_products = itemView.findViewById(R.id.tv_products);
            ImageView iv_direction = itemView.findViewById(R.id.iv_direction);
            TextView tv_location = itemView.findViewById(R.id.tv_location);
            db_group = itemView.findViewById(R.id.db_group);
            datas = new ArrayList<>();
            // The loop runs deviceNumber + 1 times, so 3 devices give "--", "1", "2", "3".
            for (int n = 0; n < deviceNumber + 1; n++) {
                if (n == 0)
                    datas.add("--");
                else
                    datas.add(String.valueOf(n));
            }

            groupsel = 0;
            ordersel = 0;
            db_group.setData(groupsel, datas);
            // On a pick, the index is stored, shown on the button, and its text is sent with the
            // row position, so picking index 0 reports "--".
            db_group.setOnDropItemSelectListener(onSelect -> {
                groupsel = onSelect;
                db_group.setSelected(groupsel);
                if (onChasingClickListener != null) {
                    onChasingClickListener.onGroupClick(datas.get(groupsel), getLayoutPosition());
                }
            });
            db_order = itemView.findViewById(R.id.db_order);
            db_order.setData(ordersel, datas);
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
            // The listener's return value decides whether the long press is consumed; with no
            // listener it is left unconsumed.
            itemView.setOnLongClickListener(view -> {
                if (onChasingClickListener != null) {
                    return onChasingClickListener.onLongClick(view, getLayoutPosition());
                }
                return false;
            });
        }

        @Override
        public void onClick(View view) {
            // A single onClick serves both the direction icon and the location text, so it
            // dispatches by view id and ignores any other id.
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
