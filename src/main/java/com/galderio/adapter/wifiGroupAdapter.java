/*
 * Shows a list of WiFiGroup entries in a RecyclerView behind one fixed "add" row at position 0, so
 * every adapter position is the list index plus one. Position 0 inflates item_add and reports a
 * tap through onAddClick. Every later row inflates a swipe-menu layout whose edit, enter and
 * delete buttons report the tapped layout position to the same listener. Each view holder stores
 * the listener when it is created, so setOnClickListener must run before rows are first built;
 * holders created earlier keep the listener they were given.
 */
package com.galderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.R;
import com.galderio.wifi.data.WiFiGroup;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

public class wifiGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType returns ITEM_ADD only for position 0 and ITEM_DEVICE for
     * every group row.
     */
    private static final int ITEM_ADD = 0;
    private static final int ITEM_DEVICE = 1;

    private final Context mContext;
    private final LayoutInflater mInflater;

    private final List<WiFiGroup> datas;

    private onGroupListener mOnGroupListener;

    public wifiGroupAdapter(Context context, List<WiFiGroup> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        this.datas = datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_ADD) {
            return new AddItemVH(mInflater.inflate(R.layout.item_add, parent, false), mOnGroupListener);
        } else {
            return new GroupItemVH(mInflater.inflate(R.layout.item_group1, parent, false), mOnGroupListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 always holds an AddItemVH because getItemViewType maps it to ITEM_ADD, so
        // these casts match what onCreateViewHolder built for each position.
        if (position == 0) {
            ((AddItemVH) holder).itemView.setBackgroundColor(mContext.getResources().getColor(R.color.group_bg0));
        } else {
            GroupItemVH vh = (GroupItemVH) holder;
            ((SwipeMenuLayout) vh.itemView).setIos(false);
            ((SwipeMenuLayout) vh.itemView).setLeftSwipe(true);

            // The null check guards against null entries in the list; an out-of-range position
            // would throw inside getItem before reaching it.
            WiFiGroup group = getItem(position);
            if (group != null) {
                vh.tv_name.setText(group.getGroupName());
            }

            // Backgrounds alternate by adapter position: position 1 gets group_bg2, position 2
            // gets group_bg0, and so on, and the add row also uses group_bg0.
            if (position % 2 == 0) {
                vh.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.group_bg0));
            } else {
                vh.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.group_bg2));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the add row, so an empty group list still gives a count of 1.
        return datas.size() + 1;
    }

    /**
     * Converts an adapter position to a list index by subtracting one, so position 3 reads
     * datas.get(2); position 0 would ask for index -1 and throw, so only positions 1 to
     * datas.size() are valid.
     */
    public WiFiGroup getItem(int position) {
        return datas.get(position - 1);
    }

    public void setOnClickListener(onGroupListener listener) {
        mOnGroupListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_ADD : ITEM_DEVICE;
    }

    static class AddItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final onGroupListener mOnGroupListener;

        /**
         * The whole row is the click target, and every tap is forwarded as onAddClick.
         */
        AddItemVH(@NonNull View itemView, onGroupListener onGroupListener) {
            super(itemView);
            mOnGroupListener = onGroupListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnGroupListener != null) {
                mOnGroupListener.onAddClick();
            }
        }
    }

    static class GroupItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final onGroupListener mOnGroupListener;

        private final TextView tv_name;

        GroupItemVH(@NonNull View itemView, onGroupListener onGroupListener) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);

            mOnGroupListener = onGroupListener;

            // Only the three menu buttons get this handler, so taps elsewhere on the row are not
            // reported.
            itemView.findViewById(R.id.tv_edit).setOnClickListener(this);
            itemView.findViewById(R.id.tv_enter).setOnClickListener(this);
            itemView.findViewById(R.id.tv_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_edit:
                    if (mOnGroupListener != null) {
                        // The reported position counts the add row, so it must go through getItem,
                        // or have one subtracted, before it is used to index the group list.
                        mOnGroupListener.onEditClick(v, getLayoutPosition());
                    }
                    break;

                case R.id.tv_enter:
                    if (mOnGroupListener != null) {
                        mOnGroupListener.onEnterClick(v, getLayoutPosition());
                    }
                    break;

                case R.id.tv_delete:
                    if (mOnGroupListener != null) {
                        mOnGroupListener.onDeleteClick(v, getLayoutPosition());
                    }
                    break;
            }
        }
    }

    public interface onGroupListener {
        void onAddClick();

        void onEditClick(View view, int position);

        void onEnterClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
