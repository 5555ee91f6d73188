/*
 * Builds one row of the custom-setting list: a head dropdown listing the devices online when the
 * row is built, plus mode and color dropdowns. Choosing a mode or a color stores the new index on
 * the row's bound item and at once sends a customSet command for that item's device. Each
 * dropdown's listener reads the other dropdown's current selection, so every command carries the
 * full group, mode and color triple. The click listener passed in is handed to the head dropdown
 * only.
 */
package com.galderio.adapter;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.R;
import com.galderio.bluetooth.CustomChildClickListener;
import com.galderio.bluetooth.data.ColorData;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.Commands;
import com.galderio.bluetooth.widget.DropdownButton3;
import com.galderio.bluetooth.widget.DropdownButton4;

import java.util.List;

class ChildVH extends RecyclerView.ViewHolder {

    DropdownButton4 bt_head;
    DropdownButton3 db_mode;
    DropdownButton3 db_color;

    ChildVH(View itemView, CustomChildClickListener mListener) {
        super(itemView);
        bt_head = itemView.findViewById(R.id.bt_head);
        db_mode = itemView.findViewById(R.id.db_mode);
        db_color = itemView.findViewById(R.id.db_color);


        // Both dropdowns start at index 0. The bound item reaches the listeners through their item
        // argument, so it has to be supplied elsewhere before any selection arrives.
        db_mode.setData(0, ColorData.getCustomArrayModeText());
        db_mode.setOnDropItemSelectListener((item, position) -> {
            db_mode.setText(ColorData.getCustomArrayModeText().get(position));
            DeviceModel device = item.getDevice();
            int subStripPanelIndex = item.getGroupIndex();
            // The mode listener takes the color from db_color's current selection. For example,
            // group 2, new mode 3 and color 1 send the bytes 7, 3 and 1.
            int sectionIndex = db_color.getSelectPosition();
            item.setModeIndex(position);
            Log.e("ChildVH", "db_mode:groupIndex = " + subStripPanelIndex + ", modeIndex = " + position + ", colorIndex = " + sectionIndex);
            // group indices are sent offset by 5
            Commands.getInstance().customSet(device.getDeviceId(), device.getBatchId(), device.getTypeId(),
                    (byte) (subStripPanelIndex + 0x05), (byte) position, (byte) sectionIndex);
        });
        db_color.setData(0, ColorData.getSTs());
        db_color.setOnDropItemSelectListener((item, position) -> {
            db_color.setText(ColorData.getSTs().get(position));
            DeviceModel device = item.getDevice();
            int subStripPanelIndex = item.getGroupIndex();
            // This is the mirror of the mode listener: the mode comes from db_mode and the new
            // color is the last byte.
            int sectionIndex = db_mode.getSelectPosition();
            item.setColorIndex(position);
            Log.e("ChildVH", "db_mode:groupIndex = " + subStripPanelIndex + ", modeIndex = " + sectionIndex + ", colorIndex = " + position);
            Commands.getInstance().customSet(device.getDeviceId(), device.getBatchId(), device.getTypeId(),
                    (byte) (subStripPanelIndex + 0x05), (byte) sectionIndex, (byte) position);
        });
        // The device list is read once, when the holder is created, so a recycled holder keeps the
        // list from that moment.
        List<DeviceModel> devices = App.getApp().getAllOnlineDevice();
        bt_head.setData(0, devices);
        bt_head.setmListener(mListener);


    }
}
