/*
 * Builds a fixed-order summary of device categories and shows each one as an IconNumberView row
 * with a name, an icon and a badge. setData queries the App singleton once per category and stores
 * a BriefData holding the string and icon resources, the size of the returned list and a category
 * value. The constructor runs setData once, and callers may run it again to refresh. The first
 * five categories are always listed, even with a count of zero, while the last four appear only
 * when their query returns at least one device, so the list has between five and nine rows. Taps
 * report the row position, which getItem maps back to its BriefData.
 */
package com.galderio.bluetooth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.OnItemClickListener;
import com.galderio.R;
import com.galderio.bluetooth.data.BriefData;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.widget.IconNumberView;

import java.util.ArrayList;
import java.util.List;

public class BLEMainAdapter extends RecyclerView.Adapter<BLEMainAdapter.ViewHolder> {
    /**
     * Rebuilt in place by setData; positions handed to the click listener index into this list.
     */
    private final List<BriefData> briefs = new ArrayList<>();
    private OnItemClickListener mClickListener;

    public BLEMainAdapter() {
        setData();
    }

    /**
     * Clears and refills briefs without notifying the RecyclerView, so an attached list redraws
     * the new rows only after it is told the data changed.
     */
    public void setData() {
        briefs.clear();
        // The same local variable is reused for every query below, and only the size of each
        // result is kept.
        List<DeviceModel> chasingDevices = App.getApp().getChasingDevices(null);
        briefs.add(new BriefData(R.string.str_icicles, R.mipmap.complex_1, chasingDevices.size(), 900));

        // The first argument differs per category and matches the last BriefData argument; the
        // second is null here and true for the four optional categories further down.
        chasingDevices = App.getApp().getNormalDevices(32, null);
        briefs.add(new BriefData(R.string.str_candy, R.mipmap.la6_candy_1, chasingDevices.size(), 32));

        chasingDevices = App.getApp().getNormalDevices(64, null);
        briefs.add(new BriefData(R.string.str_rope, R.mipmap.la7_rope_1, chasingDevices.size(), 64));

        chasingDevices = App.getApp().getNormalDevices(2, null);
        briefs.add(new BriefData(R.string.str_spot, R.mipmap.la2_spot_1, chasingDevices.size(), 2));

        chasingDevices = App.getApp().getNormalDevices(2048, null);
        briefs.add(new BriefData(R.string.str_ft_tree, R.mipmap.lac_ft_tree_1, chasingDevices.size(), 2048));

        // Unlike the rows above, this row and the three below are added only when the query finds
        // devices; for example, if it returns an empty list the laser row is skipped and every
        // later row moves up one position.
        chasingDevices = App.getApp().getNormalDevices(1, true);
        if (chasingDevices.size() > 0)
            briefs.add(new BriefData(R.string.str_laser, R.mipmap.la1_laser, chasingDevices.size(), 1));

        chasingDevices = App.getApp().getNormalDevices(8, true);
        if (chasingDevices.size() > 0)
            briefs.add(new BriefData(R.string.str_snowflake, R.mipmap.la4_snowflake, chasingDevices.size(), 8));

        chasingDevices = App.getApp().getNormalDevices(16, true);
        if (chasingDevices.size() > 0)
            briefs.add(new BriefData(R.string.str_christmas, R.mipmap.la5_christmas, chasingDevices.size(), 16));

        chasingDevices = App.getApp().getNormalDevices(1024, true);
        if (chasingDevices.size() > 0)
            briefs.add(new BriefData(R.string.str_led_ball, R.mipmap.lab_ledball, chasingDevices.size(), 1024));
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() minus one.
     */
    public BriefData getItem(int position) {
        return briefs.get(position);
    }

    /**
     * Read only in onCreateViewHolder, so it reaches only rows created after this call.
     */
    public void setmClickListener(OnItemClickListener onItemClickListener) {
        this.mClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stripe, parent, false);
        return new ViewHolder(view, mClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BriefData brief = briefs.get(position);
        holder.ctv_item.setNormalData(brief.getNameResID(), brief.getIconResID());
        // The badge comes from getNumber of the BriefData built in setData; a category with no
        // devices still gets its row.
        holder.ctv_item.setBadgeCount(brief.getNumber());
    }

    @Override
    public int getItemCount() {
        return briefs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final IconNumberView ctv_item;
        private final OnItemClickListener mOnItemClickListener;

        ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            ctv_item = itemView.findViewById(R.id.ctv_item);
            itemView.setOnClickListener(this);
            this.mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }
}
