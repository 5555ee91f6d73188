/*
 * A grid adapter for schemas that adds one "add" cell at the end while fewer than normal_max
 * schemas exist. normal_max is 4 when the ENABLE_ADD_DYNAMIC_SCHEMA setting is on and 3 otherwise.
 * A group below 128 counts as a still schema and a group of 128 or more as a loop schema.
 * getSelectListString picks a menu array from these counts, and getSelectedIndex turns a chosen
 * row of that menu back into 0, 1 or 2. getMinFreeGroupID returns the lowest group among 0 to 2
 * that no schema uses.
 */
package com.galderio.wifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galderio.App;
import com.galderio.R;
import com.galderio.wifi.data.SchemaDatas;
import com.galderio.wifi.utils.SchemaManager;
import com.galderio.wifi.widget.SchemaView;

import java.util.ArrayList;
import java.util.List;

public class SchemaListAdapter extends BaseAdapter {
    /**
     * The adapter owns this list; addDatas copies the given items into it after clearing it.
     */
    private final List<SchemaDatas> datas;
    private View.OnClickListener deleteOnClick;
    private boolean isShowDelete;
    private final Context mContext;
    private final int normal_max;

    public SchemaListAdapter(Context context) {
        mContext = context;
        datas = new ArrayList<>();
        // Read once, so a later change to the setting does not affect an adapter that already
        // exists.
        normal_max = App.getApp().getSettings0("ENABLE_ADD_DYNAMIC_SCHEMA") ? 4 : 3;
    }

    public void addDatas(List<SchemaDatas> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener deleteOnClick) {
        this.deleteOnClick = deleteOnClick;
    }

    private int getGroup(int position) {
        return datas.get(position).getGroup();
    }

    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first schema with this name; names are compared with equals.
     */
    public void removeItem(String name){
        for (int i = 0; i < datas.size(); i++) {
            if(datas.get(i).getName().equals(name)) {
                datas.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public SchemaDatas getItem(String name){
        for (SchemaDatas data : datas) {
            if (data.getName().equals(name))
                return data;
        }
        return null;
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    @Override
    public int getCount() {
        // Example with normal_max 3: two schemas give 3 cells, the last being the add cell; three
        // schemas give 3 cells and no add cell.
        if (datas.size() < normal_max)
            return datas.size() + 1;
        else
            return datas.size();
    }

    /**
     * The number of real schemas, not counting the add cell.
     */
    public int getCount0() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        // The add-cell position returns an empty string, not null.
        if (i >= datas.size()) {
            return "";
        }
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_schema_list, viewGroup, false);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Half the grid's height minus its vertical spacing, so two rows fill the grid; the parent
        // must be a GridView because of the cast.
        lp.height = viewGroup.getHeight() / 2 - ((GridView) viewGroup).getVerticalSpacing();
        view.setLayoutParams(lp);
        TextView tv_itemscmname = view.findViewById(R.id.tv_itemscmname);
        // Child views are made non-focusable so that the GridView's item clicks are not taken by
        // them.
        tv_itemscmname.setFocusable(false);
        SchemaView sv_itemschema = view.findViewById(R.id.sv_itemschema);
        sv_itemschema.setFocusable(false);

        ImageView iv_delete = view.findViewById(R.id.iv_delete);
        iv_delete.setFocusable(false);

        RelativeLayout rl_add = view.findViewById(R.id.rl_add);
        RelativeLayout rl_normal = view.findViewById(R.id.rl_normal);
        rl_add.setFocusable(false);
        // The add cell appears only at index datas.size() and only while below normal_max; for
        // example, with 2 of 3 schemas it is position 2.
        boolean isLast = datas.size() < normal_max && position == datas.size();
        if (isLast) {//在最后一页显示添加情景模式
            rl_normal.setVisibility(View.GONE);
            rl_add.setVisibility(View.VISIBLE);
            tv_itemscmname.setText("");
        } else {//否则显示所有资源
            rl_normal.setVisibility(View.VISIBLE);
            rl_add.setVisibility(View.GONE);
            SchemaDatas dataInfo = datas.get(position);
            String schemaName = dataInfo.getName();
            tv_itemscmname.setText(schemaName);
            iv_delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
            // The delete icon carries the schema name, so the one shared listener can tell which
            // schema to act on, for example through getItem(String) or removeItem.
            iv_delete.setTag(R.id.tag_first, schemaName);
            iv_delete.setOnClickListener(deleteOnClick);

            SchemaManager schemaManager = dataInfo.getScmManager();
            sv_itemschema.setSchemaManager(schemaManager);
            // Playback starts again each time the cell is bound.
            schemaManager.playSchema();
        }

        return view;
    }

    /**
     * Counts the schemas whose group is below 128.
     */
    public int getStillSchemaCnt() {
        if (datas.size() == 0) return 0;

        int cnt = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getGroup() < 128)
                cnt++;
        }
        return cnt;
    }

    public int getSelectListString() {
        int selectListStringId = 0;
        // No loop schema: still count below 3 gives effect_menu_list, otherwise effect_menu_list0.
        // A loop schema: still count below 3 gives effect_menu_list1, otherwise 0, meaning no
        // menu.
        if (getLoopSchemaCnt() < 1) {
            if (getStillSchemaCnt() < 3)
                selectListStringId = R.array.effect_menu_list;
            else
                selectListStringId = R.array.effect_menu_list0;
        } else {
            if (getStillSchemaCnt() < 3)
                selectListStringId = R.array.effect_menu_list1;
            else
                selectListStringId = 0;
        }

        return selectListStringId;
    }

    /**
     * Compares the chosen menu entry's text with three strings: the loop option gives 0, the still
     * option 1 and cancel 2. With no menu, a position past the array or no match, it returns -1.
     */
    public int getSelectedIndex(int position) {
        int results = -1;
        int selectListStringId = getSelectListString();

        if(selectListStringId != 0) {
            String[] effect_menu_list = mContext.getResources().getStringArray(selectListStringId);

            if (position < effect_menu_list.length) {
                String selectEffect = effect_menu_list[position];

                if (selectEffect.equals(mContext.getString(R.string.custom_loop_effect)))
                    results = 0;
                else if (selectEffect.equals(mContext.getString(R.string.custom_still_effect)))
                    results = 1;
                else if (selectEffect.equals(mContext.getString(R.string.str_cancel)))
                    results = 2;
            }
        }

        return results;
    }

    /**
     * Works as a flag rather than a count: 1 if any group is 128 or more, else 0, stopping at the
     * first match.
     */
    private int getLoopSchemaCnt() {
        if (datas.size() == 0) return 0;

        int cnt = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getGroup() >= 128) {
                cnt = 1;
                break;
            }
        }
        return cnt;
    }

    /**
     * Marks which of groups 0 to 2 are in use and returns the first unused one, ignoring other
     * groups. For example, groups {0, 2, 130} give [0, -1, 2], so the result is 1. An empty list
     * gives 0, and if 0, 1 and 2 are all taken the result is 2.
     */
    public int getMinFreeGroupID() {
        if (getCount0() == 0) return 0;

        int[] array = new int[3];
        for (int i = 0; i < 3; i++) {
            array[i] = -1;
        }
        for (int i = 0; i < getCount0(); i++) {
            if (getGroup(i) >= 0 && getGroup(i) < 3)
                array[getGroup(i)] = getGroup(i);
        }
        for (int i = 0; i < 3; i++) {
            if (array[i] == -1)
                return i;
        }
        return 2;
    }
}
