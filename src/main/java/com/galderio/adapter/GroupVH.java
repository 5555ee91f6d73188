/*
 * Holds one group header in the expandable custom-setting list: two fold indicators, a name, and
 * save and apply buttons. The adapter binds the text, visibility and click actions. The library
 * calls back here on expand or collapse, and only the two indicator images change.
 */
package com.galderio.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;
import com.galderio.R;

public class GroupVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder {

    ImageView foldIv1;
    ImageView foldIv2;
    TextView nameTv;
    TextView bt_save;
    TextView bt_apply;

    GroupVH(View itemView) {
        super(itemView);
        foldIv1 = itemView.findViewById(R.id.group_item_indicator1);
        foldIv2 = itemView.findViewById(R.id.group_item_indicator2);
        nameTv = itemView.findViewById(R.id.group_item_name);
        bt_save = itemView.findViewById(R.id.bt_save);
        bt_apply = itemView.findViewById(R.id.bt_apply);
    }

    /**
     * Uses the same image pairs as customGroupAdapter's group binding, so a header looks the same
     * whether it was just bound or just toggled.
     */
    @Override
    protected void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding) {
        foldIv1.setImageResource(isExpanding ? R.mipmap.ic_arrow_expanding : R.mipmap.ic_arrow_folding);
        foldIv2.setImageResource(isExpanding ? R.mipmap.expanding : R.mipmap.folding);
    }
}
