/*
 * Shows a fixed list of five timer rows, each with an on/off switch and a start–end time label,
 * backed by a caller-supplied timerInfo array that the adapter edits in place. Toggling a switch
 * reports the row to the listener's onCheckedChanged and then rebinds every row. Tapping the time
 * label opens a four-column wheel dialog preset to the stored times. Confirming writes the parsed
 * hours and minutes back into that same timerInfo, calls onContentClick and rebinds. The array
 * must hold at least five entries, since both getItem and getItemCount assume that count.
 */
package com.galderio.wifi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.R;
import com.galderio.widget.SwitchButton;
import com.galderio.wifi.OnTimerItemClickListener;
import com.galderio.wifi.data.timerInfo;
import com.galderio.wifi.widget.wheel.ColumnWheelDialog;
import com.galderio.wifi.widget.wheel.WheelItem;

import java.util.Locale;

public class TimerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final timerInfo[] models;

    private final OnTimerItemClickListener mOnTimerItemClickListener;

    public TimerAdapter(Context context, timerInfo []models, OnTimerItemClickListener mOnTimerItemClickListener) {
        this.context = context;
        this.models = models;
        this.mOnTimerItemClickListener = mOnTimerItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_timer, parent, false);
        return new normalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final normalViewHolder viewHolder = (normalViewHolder) holder;
        timerInfo data = getItem(position);


        // The listener is cleared before setChecked so that restoring a recycled row's state does
        // not fire the previous row's callback and report a change the user never made.
        viewHolder.sb_choose.setOnCheckedChangeListener(null);
        viewHolder.sb_choose.setChecked(data.isChecked());
        // holder.getLayoutPosition() is read when the switch changes rather than capturing
        // position, so the reported index matches the row's current place.
        viewHolder.sb_choose.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mOnTimerItemClickListener != null) {
                Log.e("TimerAdapter", "onCheckedChanged position = " + holder.getLayoutPosition());

                mOnTimerItemClickListener.onCheckedChanged(holder.getLayoutPosition(), isChecked);
            }
            // Rebinding all rows makes each row reread isChecked() for its switch and for
            // bt_choose's enabled state.
            notifyDataSetChanged();
        });


        viewHolder.bt_choose.setEnabled(data.isChecked());
        // Zero-padded HH:MM--HH:MM, e.g. start 7:05 and end 18:30 give "07:05--18:30".
        String mString = String.format(Locale.getDefault(), "%02d:%02d--%02d:%02d", data.getsHour(),
                data.getsMinute(), data.geteHour(), data.geteMinute());
        viewHolder.bt_choose.setText(mString);
        viewHolder.bt_choose.setOnClickListener(view -> createDialog(holder.getLayoutPosition()));
    }

    /**
     * @param position 0
     * @return timer item, or null when the position is outside the five timers
     */
    public timerInfo getItem(int position) {
        // The bound 5 matches getItemCount; any other index gives null.
        if (position >= 0 && position < 5) {
            return models[position];
        }
        return null;
    }

    private void createDialog(final int position) {
        final timerInfo item = getItem(position);
        // Five generic columns are declared, but only four are filled; the fifth gets null items
        // and selection 0.
        ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem> dialog = new ColumnWheelDialog<>(context);
        dialog.show();
        dialog.setTitle("");
        dialog.setCancelButton(context.getString(R.string.str_cancel),
                (ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>) (view, item12, item2, item3, item4, item5) -> false);
        dialog.setOKButton(context.getString(R.string.str_sure),
                (ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>) (view, item12, item2, item3, item4, item5) -> {
            // Each column's selected text is collected as a string; a column with no selection
            // leaves its string empty.
            String timerStart = "", timerStartM = "";
            String timerEnd = "", timerEndM = "";

            if (item12 != null) {
                timerStart = timerStart + item12.getShowText();
            }
            if (item2 != null) {
                timerStartM = timerStartM + item2.getShowText();
            }
            if (item3 != null) {
                timerEnd = timerEnd + item3.getShowText();
            }
            if (item4 != null) {
                timerEndM = timerEndM + item4.getShowText();
            }

            // hour texts end with ":"
            item.setsHour(Integer.parseInt(timerStart.substring(0,
                    timerStart.indexOf(":"))));
            // Minute texts carry no suffix, so they parse directly, e.g. "05" gives 5.
            item.setsMinute(Integer.parseInt(timerStartM));
            item.seteHour(Integer.parseInt(timerEnd.substring(0,
                    timerStart.indexOf(":"))));
            item.seteMinute(Integer.parseInt(timerEndM));

            // The listener is told only which row changed; the new times are already stored in the
            // shared timerInfo.
            if (mOnTimerItemClickListener != null) {
                mOnTimerItemClickListener.onContentClick(position);
            }
            notifyDataSetChanged();

            return false;
        });

        // Columns are hour, minute, hour, minute, matching the order in which the OK callback
        // reads item12 through item4.
        dialog.setItems(initItems21(), initItems22(),
                initItems21(), initItems22(), null);

        // The preset comes straight from the stored timer, so reopening the dialog starts from the
        // last confirmed times.
        dialog.setSelected(item.getsHour(), item.getsMinute(),
                item.geteHour(), item.geteMinute(), 0);


        dialog.show();
    }

    /**
     * Builds 24 hour entries "00:" to "23:"; the trailing colon is where the OK handler cuts the
     * text before parsing.
     */
    private WheelItem[] initItems21() {
        WheelItem[] items = new WheelItem[24];
        String mString;
        for (int i = 0; i < 24; i++) {
            mString = String.format(Locale.getDefault(), "%02d:", i);
            items[i] = new WheelItem(mString);

        }

        return items;
    }

    /**
     * Builds 60 minute entries "00" to "59" with no suffix.
     */
    private WheelItem[] initItems22() {
        WheelItem[] items = new WheelItem[60];
        String mString;
        for (int i = 0; i < 60; i++) {
            mString = String.format(Locale.getDefault(), "%02d", i);
            items[i] = new WheelItem(mString);
        }

        return items;
    }

    @Override
    public int getItemCount() {
        // Fixed at five regardless of the array's length; getItem uses the same bound.
        return 5;
    }


    /**
     * normalViewHolder
     */
    static class normalViewHolder extends RecyclerView.ViewHolder {

        /**
         * Switch that shows and toggles the timer's checked flag.
         */
        private final SwitchButton sb_choose;
        /**
         * Time-range label; tapping it opens the picker, and it is enabled only while the switch
         * is on.
         */
        private final TextView bt_choose;

        normalViewHolder(View view) {
            super(view);
            sb_choose = view.findViewById(R.id.sb_choose);
            bt_choose = view.findViewById(R.id.bt_choose);
        }

    }

}
