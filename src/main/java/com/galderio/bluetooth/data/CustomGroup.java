package com.galderio.bluetooth.data;

import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One custom group of the expandable list. Its children are the devices in the group, followed by
 * a device-less "add" row that always stays last. Each child's index is its position in the list.
 */
public class CustomGroup implements BaseExpandableRecyclerViewAdapter.BaseGroupBean<CustomChild> {
    private final String name;
    private final int groupIndex;
    private final List<CustomChild> mList = new ArrayList<>();

    public CustomGroup(String name, int groupIndex) {
        this.name = name;
        this.groupIndex = groupIndex;
        CustomChild add = new CustomChild("add");
        add.setGroupIndex(groupIndex);
        mList.add(add);
    }

    public String getName() {
        return name;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public List<CustomChild> getmList() {
        return mList;
    }

    /**
     * Puts the child before the "add" row. Returns false, adding nothing, when its device is
     * already in the group.
     */
    public boolean insertCustomChild(CustomChild child) {
        for (int i = 0; i < mList.size() - 1; i++) {
            if (mList.get(i).getDevice().getDeviceId() == child.getDevice().getDeviceId()) {
                return false;
            }
        }
        mList.add(mList.size() - 1, child);
        updateIndexes();
        return true;
    }

    /**
     * Removes the child of the device with this id. Returns false when there is none.
     */
    public boolean deleteCustomChild(int deviceId) {
        for (int i = 0; i < mList.size() - 1; i++) {
            if (mList.get(i).getDevice().getDeviceId() == deviceId) {
                mList.remove(i);
                updateIndexes();
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every device child and keeps the "add" row.
     */
    public void clearAll() {
        mList.subList(0, mList.size() - 1).clear();
        updateIndexes();
    }

    private void updateIndexes() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setChildIndex(i);
        }
    }

    @Override
    public int getChildCount() {
        return mList.size();
    }

    @Override
    public CustomChild getChildAt(int index) {
        return mList.get(index);
    }

    @Override
    public boolean isExpandable() {
        return true;
    }
}
