/*
 * A RecyclerView adapter that lists devices, each with a name, a fixed icon and a checkbox. The
 * selection state is kept in the deviceInfo objects of the caller's list, which is used without
 * copying. When a checkbox changes, the view holder writes the new state back to its model and
 * tells the OnCheckedListener whether any device is now selected. A long press reports the row
 * position to the same listener.
 */
package com.galderio.wifi.adapter;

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
import com.galderio.wifi.data.deviceInfo;

import java.util.List;

public class APAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The list passed to the constructor is used as is; addData and removeAll change it directly.
     */
    private final List<deviceInfo> models;

    /**
     * Each holder receives the listener when it is created, so the listener must be set before the
     * list is first laid out; holders made earlier keep the old value.
     */
    private OnCheckedListener mOnCheckedListener;
    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.mOnCheckedListener = onCheckedListener;
    }

    public APAddAdapter(Context context, List<deviceInfo> models) {
        this.context = context;
        this.models = models;
    }

    public void addData(deviceInfo info) {
        models.add(info);
        // Only the appended row is announced, so existing rows are not rebound.
        notifyItemInserted(models.size() - 1);
    }

    public void removeAll() {
        models.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first selected device in list order, or -1 when none is selected.
     */
    public int getFirstChecked(){
        for (int i = 0; i < models.size(); i++) {
            if(models.get(i).isSelected())
                return i;
        }
        return -1;
    }

    /**
     * True as soon as one non-null entry is selected; null entries are skipped.
     */
    private boolean isPushable(){
        for (deviceInfo info : models) {
            if (info != null && info.isSelected())
                return true;
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device1, parent, false);
        return new normalViewHolder(view, mOnCheckedListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        normalViewHolder normalViewHolder = (normalViewHolder) holder;
        deviceInfo model = getItem(position);
        if (model == null) return;

        normalViewHolder.tv_uname.setText(model.getUname());
        normalViewHolder.iv_type.setImageResource(R.mipmap.online_wifi);
        // setChecked fires onCheckedChanged only when the checkbox state actually changes.
        normalViewHolder.cb_select.setChecked(model.isSelected());


    }

    /**
     * Returns null instead of throwing for an empty list or an out-of-range position, including
     * RecyclerView.NO_POSITION (-1).
     */
    public deviceInfo getItem(int position) {
        if (models == null || models.size() == 0) return null;

        if (position < 0 || position >= models.size()) return null;

        return models.get(position);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * An inner class, so that it can call the adapter's getItem and isPushable.
     */
    class normalViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private final OnCheckedListener mOnCheckedListener;

        private final TextView tv_uname;
        private final CheckBox cb_select;
        private final ImageView iv_type;

        normalViewHolder(View itemView, OnCheckedListener onCheckedListener) {
            super(itemView);

            tv_uname = itemView.findViewById(R.id.tv_uname);
            cb_select = itemView.findViewById(R.id.cb_select);
            iv_type = itemView.findViewById(R.id.iv_type);
            cb_select.setOnCheckedChangeListener(this);

            mOnCheckedListener = onCheckedListener;
            itemView.setOnLongClickListener(view -> {
                if (mOnCheckedListener != null) {
                    mOnCheckedListener.onLongClick(getLayoutPosition());
                }
                // Returning false leaves the long click unconsumed.
                return false;
            });
        }
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Looks up the model by the holder's current layout position; a row that has no
            // position yields null and is ignored.
            deviceInfo model = getItem(getLayoutPosition());
            if (model == null) return;

            model.setSelected(isChecked);
            if (mOnCheckedListener != null) {
                // Checks the whole list after each change, so the listener always receives the
                // overall state and not just this row's.
                mOnCheckedListener.isPushable(isPushable());
            }
        }
    }
}
