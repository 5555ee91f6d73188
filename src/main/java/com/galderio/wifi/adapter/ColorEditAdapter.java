/*
 * A grid adapter for an editable list of colours with at most one checked cell. Entries equal to
 * 0x00000000 are placeholders. When maxColor is greater than 1, addItem and removeItem keep the
 * layout as a leading placeholder, the colours, and a trailing placeholder until maxColor colours
 * are present. setColor replaces the checked entry. The caller's list is changed directly, and
 * getView draws colours and placeholders differently.
 */
package com.galderio.wifi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.blankj.utilcode.util.SizeUtils;
import com.galderio.R;
import com.galderio.wifi.widget.SingleColorView;

import java.util.List;

public class ColorEditAdapter extends BaseAdapter {
    private final List<Integer> colors;
    private final LayoutInflater inflater;
    /**
     * -1 means no cell is checked; setColor does nothing in that state.
     */
    private int mLastCheckedPosition = -1;
    private final int width;
    private final int maxColor;

    public ColorEditAdapter(Context context, int maxColor, List<Integer> colors, int width) {
        this.maxColor = maxColor;
        this.colors = colors;
        this.width = width;
        inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItemChecked(int checkedPosition) {
        mLastCheckedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public boolean setColor(Integer value) {
        if (mLastCheckedPosition != -1) {
            // Alpha is kept, and each of r, g and b is lowered from 255 to 254; for example
            // 0xFFFFFFFF becomes argb(255, 254, 254, 254).
            int a = ((value >> 24) & 0xff);
            int r = ((value >> 16) & 0xff);
            r = r == 255 ? 254 : r;
            int g = ((value >> 8) & 0xff);
            g = g == 255 ? 254 : g;
            int b = (value & 0xff);
            b = b == 255 ? 254 : b;
            colors.set(mLastCheckedPosition, Color.argb(a, r, g, b));
            notifyDataSetChanged();
        }
        return false;
    }

    public void addItem(Integer value) {
        // With maxColor 1 the value is appended and becomes the checked cell, and no placeholder
        // handling takes place.
        if (maxColor == 1) {
            colors.add(colors.size(), value);
            setItemChecked(colors.size() - 1);
        } else {
            // Worked example with maxColor 3, starting from [0]: adding v gives [v, 0], then a
            // leading 0 makes [0, v, 0] and checks index 1; adding v2 gives [0, v, v2, 0]; adding
            // v3 finds size 4, which is not below 4, so it replaces the trailing placeholder: [0,
            // v, v2, v3].
            if (colors.size() < maxColor + 1) {
                colors.add(colors.size() - 1, value);
                if (2 == colors.size()) {
                    colors.add(0, 0x00000000);
                }
                setItemChecked(colors.size() - 2);
            } else {
                colors.set(colors.size() - 1, value);
                setItemChecked(colors.size() - 1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * With more than three entries, or when the last entry is a colour, the checked index is
     * removed, so mLastCheckedPosition must be valid there. Otherwise [0, x, 0] loses its first two
     * entries and becomes [0]. maxColor 1 resets to a single placeholder.
     */
    public void removeItem() {
        if (maxColor == 1) {
            colors.clear();
            colors.add(0, 0x00000000);
        } else
            if (colors.size() > 3 || colors.get(colors.size() - 1) != 0x00000000) {
                colors.remove(mLastCheckedPosition);
                // Example with maxColor 3: removing index 3 from [0, v, v2, v3] leaves [0, v, v2],
                // and the trailing placeholder is added back.
                if (colors.size() == maxColor && colors.get(colors.size() - 1) != 0x00000000)
                    colors.add(colors.size(), 0x00000000);
            } else {
                colors.remove(0);
                colors.remove(0);
            }
        // Two entries or fewer leave no colour to keep checked; otherwise the checked index is
        // held at or below size - 2, for example 3 becomes 2 in [0, v, v2, 0].
        if (colors.size() <= 2) {
            mLastCheckedPosition = -1;
            notifyDataSetChanged();
        } else {
            mLastCheckedPosition = mLastCheckedPosition >= colors.size() - 2 ? colors.size() - 2 : mLastCheckedPosition;
            setItemChecked(mLastCheckedPosition);
        }
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0) return null;
        if (position < colors.size()) {
            return colors.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_color, null, false);
            // New cells are square, one sixth of the given width minus 3 dp on each side; recycled
            // views keep the size set here.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width / 6 - 2 * SizeUtils.dp2px(3), width / 6 - 2 * SizeUtils.dp2px(3));
            convertView.setLayoutParams(lp);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Integer value = colors.get(position);
        // A colour cell is drawn against Color.WHITE and shows the checked state; a placeholder
        // gets style 2 when it leads a longer list and style 1 when it stands alone or comes last.
        if (value != 0x00000000) {
            holder.scv_color0.setColor(value, Color.WHITE);
            holder.scv_color0.setSelected(position == mLastCheckedPosition);
        } else {
            if (position == 0) {
                if (1 == colors.size()) {
                    holder.scv_color0.setColor(value, 1);
                } else {
                    holder.scv_color0.setColor(value, 2);
                }
            } else if (position == colors.size() - 1) {
                holder.scv_color0.setColor(value, 1);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        private final SingleColorView scv_color0;

        ViewHolder(View root) {
            scv_color0 = root.findViewById(R.id.scv_color);
        }
    }
}
