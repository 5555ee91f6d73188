/*
 * A dropdown button built on the dropdown_tab_button2 layout: it shows the selected string and
 * toggles a popup list of choices on each tap. setData stores the strings, makes the configAdapter
 * and the PopupWindowUtil, and sets the initial label. The popup, adapter and list fields stay
 * null until then, so setSelected, clicks and setChecked depend on setData having run. Row taps
 * arrive in onItemClick, which moves the selection, closes the popup and passes the index to the
 * listener set through setOnDropItemSelectListener.
 */
package com.galderio.bluetooth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.OnItemClickListener;
import com.galderio.R;
import com.galderio.bluetooth.adapter.configAdapter;
import com.galderio.bluetooth.utils.PopupWindowUtil;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.Constant;

import java.util.List;

public class DropdownButton2 extends RelativeLayout implements Checkable, View.OnClickListener, PopupWindowUtil.OnDismissLisener, OnItemClickListener {
    private TextView text;
    private Context mContext;

    public DropdownButton2(Context context) {
        this(context, null);
    }

    public DropdownButton2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownButton2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dropdown_tab_button2, this, true);
        // Kept so that setData, setSelected and onItemClick can change the shown text.
        text = (TextView) view.findViewById(R.id.textView);
        setOnClickListener(this);
    }

    public void setSelected(int position) {
        // Indices outside the stored list are silently skipped; datas must already be set by
        // setData.
        if (position >= 0 && position < datas.size()) {
            // The adapter is only told to redraw when the selection really moves, but the label
            // below is always reset.
            if (position != selectPosition) {
                selectPosition = position;
                adapter.setItemChecked(position);
                adapter.notifyDataSetChanged();
            }
            text.setText(datas.get(selectPosition));
        }
    }


    private int selectPosition;
    private configAdapter adapter;

    public void setData(int position, List<String> datas) {
        // With nothing to show, the call returns early and the popup stays unbuilt.
        if (datas == null || datas.isEmpty()) return;
        this.datas = datas;
        // An index such as -1 or datas.size() is replaced by 0, so the label always shows a real
        // entry.
        if (position < 0 || position >= datas.size()) position = 0;
        this.selectPosition = position;
        text.setText(datas.get(selectPosition));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dropdown_content, null);
        // A tap on the popup's content container hides it, leaving the selection as it was.
        view.findViewById(R.id.content).setOnClickListener(v -> popupWindowUtil.hide());
        RecyclerView rv_config = (RecyclerView) view.findViewById(R.id.rv_config);
        // Passing this as the listener routes row clicks into onItemClick below.
        adapter = new configAdapter(mContext, datas, this);
        TopLayoutManager linearLayoutManager = new TopLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_config.setLayoutManager(linearLayoutManager);
        rv_config.setHasFixedSize(true);
        rv_config.addItemDecoration(Constant.createDivider0(mContext));
        rv_config.setAdapter(adapter);
        // Marks the starting row as checked so the list opens with the current choice highlighted.
        adapter.setItemChecked(selectPosition);
        popupWindowUtil = new PopupWindowUtil(view, this);
        // Dismiss events from the popup come back to onDismiss, which keeps isCheced in step.
        popupWindowUtil.setOnDismissListener(this);
    }

    public void setText(CharSequence text) {
        this.text.setText(text);
    }

    public String getText() {
        return text.getText().toString();
    }

    private boolean isCheced;
    private PopupWindowUtil popupWindowUtil;
    private List<String> datas;

    @Override
    public void setChecked(boolean checked) {
        // The requested state is stored first, so that toggle and onClick flip it correctly the
        // next time.
        isCheced = checked;
        if (isCheced) {
            popupWindowUtil.show();
        } else {
            popupWindowUtil.hide();
        }
    }


    @Override
    public boolean isChecked() {
        return isCheced;
    }

    @Override
    public void toggle() {
        setChecked(!isCheced);
    }

    @Override
    public void onClick(View v) {
        setChecked(!isCheced);
    }


    @Override
    public void onDismiss() {
        // Resets the flag after an outside dismissal; without it the next tap would try to hide an
        // already closed popup instead of opening it.
        setChecked(false);
    }


    private OnItemClickListener onDropItemSelectListener;

    public void setOnDropItemSelectListener(OnItemClickListener onDropItemSelectListener) {
        this.onDropItemSelectListener = onDropItemSelectListener;
    }

    @Override
    public void onItemClick(int position) {
        // Choosing the current row only closes the popup, but the listener still hears about it.
        if (selectPosition == position) {
            popupWindowUtil.hide();
            if (onDropItemSelectListener != null) {
                onDropItemSelectListener.onItemClick(position);
            }
            return;
        }
        text.setText(datas.get(position));
        // Redraws the list, updates the stored index and moves the adapter's checked mark to the
        // new row.
        adapter.notifyDataSetChanged();
        selectPosition = position;
        adapter.setItemChecked(position);
        popupWindowUtil.hide();
        if (onDropItemSelectListener != null) {
            onDropItemSelectListener.onItemClick(position);
        }
    }
}
