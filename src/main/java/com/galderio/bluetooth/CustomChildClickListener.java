/*
 * Callbacks for adding, deleting and testing child DeviceModel entries under a group, and for each
 * group's apply and save actions.
 */
package com.galderio.bluetooth;

import com.galderio.bluetooth.data.DeviceModel;

public interface CustomChildClickListener {
    void addChild(int groupPosition, int childPosition, DeviceModel model);

    void deleteChild(int groupPosition, int childPosition);

    void bt_apply(int groupPosition);

    void bt_save(int groupPosition);

    void testLocation(DeviceModel model);
}
