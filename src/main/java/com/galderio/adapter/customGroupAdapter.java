/*
 * Adapts a fixed array of CustomGroup into an expandable list, with GroupVH as each header and
 * ChildVH as each child. In each group, the child whose name equals the last child's name shows
 * only its head dropdown, and every other child also shows mode and color pickers tied to its own
 * saved indices. Save and apply taps on a header, and head-button taps on a child, go to one
 * CustomChildClickListener. That listener must be set before child rows are created, because each
 * ChildVH copies it when it is built.
 */
package com.galderio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ToastUtils;
import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;
import com.galderio.App;
import com.galderio.R;
import com.galderio.bluetooth.CustomChildClickListener;
import com.galderio.bluetooth.data.CustomChild;
import com.galderio.bluetooth.data.CustomGroup;
import com.galderio.bluetooth.data.DeviceModel;

public class customGroupAdapter extends BaseExpandableRecyclerViewAdapter<CustomGroup, CustomChild, GroupVH, ChildVH> {
    private static final String TAG = customGroupAdapter.class.getSimpleName();
    private final Context context;
    /**
     * The array is read by position throughout, so its length is the group count and changes to it
     * are not tracked.
     */
    private final CustomGroup[] mList;
    private CustomChildClickListener mListener;

    public customGroupAdapter(Context context, CustomGroup[] mList) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return mList.length;
    }

    @Override
    public CustomGroup getGroupItem(int pos) {
        return mList[pos];
    }

    @Override
    public GroupVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new GroupVH(LayoutInflater.from(context).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public ChildVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // The current listener is passed by value, so child holders created before setListener
        // never receive it.
        return new ChildVH(LayoutInflater.from(context).inflate(R.layout.item_child, parent, false), mListener);
    }

    @Override
    public void onBindGroupViewHolder(GroupVH holder, int pos, boolean isExpand) {
        Log.e(TAG, "onBindGroupViewHolder mList[" + pos + "].getName() = " + mList[pos].getName());
        String name = mList[pos].getName();
        holder.nameTv.setText(name);


        // Groups that cannot expand keep space for their indicators but hide them, so the header
        // layout stays the same.
        if (mList[pos].isExpandable()) {
            holder.foldIv1.setVisibility(View.VISIBLE);
            holder.foldIv2.setVisibility(View.VISIBLE);
            holder.foldIv1.setImageResource(isExpand ? R.mipmap.ic_arrow_expanding : R.mipmap.ic_arrow_folding);
            holder.foldIv2.setImageResource(isExpand ? R.mipmap.expanding : R.mipmap.folding);
        } else {
            holder.foldIv1.setVisibility(View.INVISIBLE);
            holder.foldIv2.setVisibility(View.INVISIBLE);
        }

        // A named group alternates background by position: even positions use group_bg0 and odd
        // positions use group_bg2. A group with an empty name always uses group_bg0 and hides both
        // buttons.
        if (name.length() > 0) {
            if (pos % 2 == 0) {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg0));
            } else {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg2));
            }

            holder.bt_apply.setVisibility(View.VISIBLE);
            holder.bt_save.setVisibility(View.VISIBLE);
        } else {
            holder.bt_apply.setVisibility(View.INVISIBLE);
            holder.bt_save.setVisibility(View.INVISIBLE);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.group_bg0));
        }

        // These listeners read mListener when tapped, so unlike the child rows they see a listener
        // set after binding. Each one captures this bind's group position.
        holder.bt_save.setOnClickListener(v -> {
            if (this.mListener != null) {
                this.mListener.bt_save(pos);
            }
        });

        holder.bt_apply.setOnClickListener(v -> {
            if (this.mListener != null) {
                this.mListener.bt_apply(pos);
            }
        });
    }

    @Override
    public void onBindChildViewHolder(ChildVH holder, int pos, int childPos) {
        CustomGroup group = mList[pos];
        CustomChild child = group.getChildAt(childPos);
        Log.e(TAG, "onBindChildViewHolder mList[" + pos + "].getChildAt(" + childPos + ").getChildName() = " + mList[pos].getChildAt(childPos).getChildName());
        // The last child is found by comparing names, so any child whose name matches the last
        // child's name is also shown as head-only.
        CustomChild lastChild = group.getChildAt(group.getChildCount() - 1);
        String s = child.getChildName();
        String name = lastChild.getChildName();
        if (s.equals(name)) {
            holder.db_mode.setVisibility(View.INVISIBLE);
            holder.db_color.setVisibility(View.INVISIBLE);
            holder.bt_head.setAsDropdownButton(true, group, child);
        } else {
            holder.db_mode.setVisibility(View.VISIBLE);
            holder.db_color.setVisibility(View.VISIBLE);
            holder.bt_head.setAsDropdownButton(false, group, child);
            // The mode and color dropdowns get this child and its saved indices, which is how
            // ChildVH's selection listeners receive their item.
            holder.db_mode.setOuterData(child, child.getModeIndex());
            holder.db_color.setOuterData(child, child.getColorIndex());
        }

        holder.bt_head.setOnLongClickListener(v -> {
            // When ENABLE_LONG_PREESS is off, the long press does nothing.
            if (!App.getApp().getSettings0("ENABLE_LONG_PREESS")) {
                return false;
            }
            DeviceModel device = mList[pos].getChildAt(childPos).getDevice();
            if (device != null) {
                ToastUtils.showLong(context.getString(R.string.hint_device_id, device.getDeviceSTId()));
            }
            // The long press is never consumed, even after the toast.
            return false;
        });

    }

    /**
     * Set this before the list creates child rows.
     */
    public void setListener(CustomChildClickListener listener) {
        mListener = listener;
    }
}
