// Stands in for the expandable RecyclerView adapter library (com.hgdendi.expandablerecycleradapter), in the variant this app calls: group rows whose children show while the group is expanded.
package com.hgdendi.expandablerecycleradapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Lays the groups out in order, each as its header row followed, while it is expanded, by one row
 * per child. A tap on the header of an expandable group folds or expands it unless the listener
 * intercepts the event; the header then gets {@link #EXPAND_PAYLOAD}.
 */
public abstract class BaseExpandableRecyclerViewAdapter<G extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<C>, C,
        GVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Payload of a change that only switches a group header between expanded and folded.
     */
    public static Object EXPAND_PAYLOAD = new Object();

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    private final Set<G> mExpandGroupSet = Collections.newSetFromMap(new IdentityHashMap<>());
    private ExpandableRecyclerViewOnClickListener mListener;

    public abstract int getGroupCount();

    public abstract G getGroupItem(int groupIndex);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int groupViewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int childViewType);

    public abstract void onBindGroupViewHolder(GVH holder, int groupIndex, boolean isExpand);

    public abstract void onBindChildViewHolder(CVH holder, int groupIndex, int childIndex);

    public void setListener(ExpandableRecyclerViewOnClickListener listener) {
        mListener = listener;
    }

    public boolean isGroupExpanding(G group) {
        return mExpandGroupSet.contains(group);
    }

    public void expandGroup(G group) {
        if (!group.isExpandable() || isGroupExpanding(group)) {
            return;
        }
        mExpandGroupSet.add(group);
        int position = getAdapterPosition(indexOf(group));
        notifyItemChanged(position, EXPAND_PAYLOAD);
        notifyItemRangeInserted(position + 1, group.getChildCount());
    }

    private void foldGroup(G group) {
        if (!isGroupExpanding(group)) {
            return;
        }
        int position = getAdapterPosition(indexOf(group));
        mExpandGroupSet.remove(group);
        notifyItemChanged(position, EXPAND_PAYLOAD);
        notifyItemRangeRemoved(position + 1, group.getChildCount());
    }

    public void foldAll() {
        mExpandGroupSet.clear();
        notifyDataSetChanged();
    }

    /**
     * The adapter position of a group's header row.
     */
    public int getAdapterPosition(int groupIndex) {
        int position = 0;
        for (int i = 0; i < groupIndex; i++) {
            position += 1 + shownChildCount(getGroupItem(i));
        }
        return position;
    }

    private int indexOf(G group) {
        for (int i = 0; i < getGroupCount(); i++) {
            if (getGroupItem(i) == group) {
                return i;
            }
        }
        throw new IllegalArgumentException("not a group of this adapter");
    }

    private int shownChildCount(G group) {
        return isGroupExpanding(group) ? group.getChildCount() : 0;
    }

    /**
     * Returns {group index, child index}, the child index -1 for a header row.
     */
    private int[] locate(int position) {
        for (int i = 0; i < getGroupCount(); i++) {
            if (position == 0) {
                return new int[]{i, -1};
            }
            int children = shownChildCount(getGroupItem(i));
            if (position <= children) {
                return new int[]{i, position - 1};
            }
            position -= 1 + children;
        }
        throw new IndexOutOfBoundsException("no row at this position");
    }

    @Override
    public int getItemCount() {
        return getAdapterPosition(getGroupCount());
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = viewType == TYPE_GROUP
                ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int[] at = locate(position);
            if (at[1] < 0) {
                onGroupClick(at[0]);
            } else if (mListener != null) {
                mListener.onChildClicked(at[0], at[1]);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || mListener == null) {
                return false;
            }
            int[] at = locate(position);
            return at[1] < 0 ? mListener.onGroupLongClicked(at[0]) : mListener.onChildLongClicked(at[0], at[1]);
        });
        return holder;
    }

    private void onGroupClick(int groupIndex) {
        G group = getGroupItem(groupIndex);
        if (!group.isExpandable()) {
            if (mListener != null) {
                mListener.onGroupClicked(groupIndex);
            }
            return;
        }
        boolean expanding = isGroupExpanding(group);
        if (mListener != null && mListener.onInterceptGroupExpandEvent(groupIndex, expanding)) {
            return;
        }
        if (expanding) {
            foldGroup(group);
        } else {
            expandGroup(group);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int[] at = locate(position);
        if (at[1] < 0) {
            boolean expanding = isGroupExpanding(getGroupItem(at[0]));
            if (payloads.contains(EXPAND_PAYLOAD)) {
                ((GVH) holder).onExpandStatusChanged(this, expanding);
            } else {
                onBindGroupViewHolder((GVH) holder, at[0], expanding);
            }
        } else {
            onBindChildViewHolder((CVH) holder, at[0], at[1]);
        }
    }

    public interface BaseGroupBean<C> {
        int getChildCount();

        C getChildAt(int childIndex);

        boolean isExpandable();
    }

    public static abstract class BaseGroupViewHolder extends RecyclerView.ViewHolder {

        public BaseGroupViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding);
    }

    public interface ExpandableRecyclerViewOnClickListener {
        /**
         * Called before a tapped group folds ({@code isExpand} true) or expands; true keeps it as
         * it is.
         */
        boolean onInterceptGroupExpandEvent(int groupIndex, boolean isExpand);

        void onGroupClicked(int groupIndex);

        boolean onGroupLongClicked(int groupIndex);

        void onChildClicked(int groupIndex, int childIndex);

        boolean onChildLongClicked(int groupIndex, int childIndex);
    }
}
