/*
 * Lists settings as a name with a checkbox in each row. Checking or unchecking a box updates the
 * bound SettingsData and writes the new value under that setting's key through App's SPUtils, so
 * every toggle is saved at once.
 */
package com.galderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.R;
import com.galderio.bluetooth.data.SettingsData;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SettingsData> models;
    private final Context context;

    public SettingsAdapter(Context context, List<SettingsData> models) {
        this.context = context;
        this.models = models;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device0, parent, false);
        // Each holder adds itself as its checkbox listener when created, so binding never adds a
        // listener.
        return new normalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        normalViewHolder mHolder = (normalViewHolder) holder;
        SettingsData settingsData = getItem(position);
        // getItem returns null for an empty list or an out-of-range position, and binding then
        // leaves the row as it was.
        if (settingsData == null) return;
        mHolder.tv_uname.setText(settingsData.getName());
        // setChecked fires onCheckedChanged when the checked state actually changes, so a recycled
        // row can call the save path during binding.
        mHolder.cb_select.setChecked(settingsData.isChecked());
    }

    public SettingsData getItem(int position) {
        if (models == null || models.size() == 0) return null;
        if (position >= 0 && position < models.size()) {
            return models.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class normalViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private final TextView tv_uname;
        private final CheckBox cb_select;

        normalViewHolder(View itemView) {
            super(itemView);
            tv_uname = itemView.findViewById(R.id.tv_uname);
            cb_select = itemView.findViewById(R.id.cb_select);
            cb_select.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uses the layout position of the moment the box changes, then saves through the same
            // range-checked getItem.
            int position = getLayoutPosition();
            SettingsData settingsData = getItem(position);
            if (settingsData != null) {
                settingsData.setChecked(isChecked);
                // The third argument is passed straight to SPUtils.put.
                App.getApp().getSPUtils().put(settingsData.getKey(), isChecked, true);
            }
        }
    }
}
