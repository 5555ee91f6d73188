/*
 * A tab-style button that shows the currently chosen string and, when tapped, opens a popup
 * holding a RecyclerView list of all choices. setData builds the list, its configAdapter and the
 * PopupWindowUtil, so it has to run before clicks, setSelected or setChecked, which all use those
 * fields. The checked state mirrors whether this view last asked the popup to show: a click
 * toggles it and a dismiss resets it. A picked row comes back through onItemClick, which updates
 * the label and selection, closes the popup and forwards the position to the outside listener.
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

public class DropdownButton1 extends RelativeLayout implements Checkable, View.OnClickListener, PopupWindowUtil.OnDismissLisener, OnItemClickListener {
    private TextView text;
    private Context mContext;

    public DropdownButton1(Context context) {
        this(context, null);
    }

    public DropdownButton1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownButton1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dropdown_tab_button1, this, true);
        // The label view is kept so that later selection changes can rewrite its text.
        text = (TextView) view.findViewById(R.id.textView);
        // The whole button is the click target, and clicks land in onClick, which toggles the
        // popup.
        setOnClickListener(this);
    }

    public void setSelected(int position) {
        // Out-of-range positions are ignored; the size check needs setData to have stored a list
        // first.
        if (position >= 0 && position < datas.size()) {
            if (position != selectPosition) {
                selectPosition = position;
                adapter.setItemChecked(position);
                adapter.notifyDataSetChanged();
            }
            // The label is refreshed even when the position is unchanged.
            text.setText(datas.get(selectPosition));
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    private int selectPosition;
    private configAdapter adapter;

    public void setData(int position, List<String> datas) {
        // A null or empty list leaves the button as it was, with no popup built.
        if (datas == null || datas.isEmpty()) return;
        this.datas = datas;
        // A bad starting position falls back to the first item; for example, position 5 with three
        // items selects index 0.
        if (position < 0 || position >= datas.size()) position = 0;
        this.selectPosition = position;
        text.setText(datas.get(selectPosition));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dropdown_content, null);
        // Tapping the popup's outer content area closes it without changing the selection.
        view.findViewById(R.id.content).setOnClickListener(v -> popupWindowUtil.hide());
        RecyclerView rv_config = (RecyclerView) view.findViewById(R.id.rv_config);
        // The adapter reports row taps back to this view's onItemClick.
        adapter = new configAdapter(mContext, datas, this);
        TopLayoutManager linearLayoutManager = new TopLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_config.setLayoutManager(linearLayoutManager);
        rv_config.setHasFixedSize(true);
        rv_config.addItemDecoration(Constant.createDivider0(mContext));
        rv_config.setAdapter(adapter);
        adapter.setItemChecked(selectPosition);
        // Each call builds a fresh popup and adapter, replacing any earlier ones.
        popupWindowUtil = new PopupWindowUtil(view, this);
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
        // The flag is set before showing or hiding, so isChecked reports the requested state.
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
        // Runs when the popup closes by other means, so the flag goes back to false and the next
        // click opens the popup again.
        setChecked(false);
    }


    private OnItemClickListener onDropItemSelectListener;

    public void setOnDropItemSelectListener(OnItemClickListener onDropItemSelectListener) {
        this.onDropItemSelectListener = onDropItemSelectListener;
    }

    @Override
    public void onItemClick(int position) {
        // Picking the row that is already selected still closes the popup and still notifies the
        // listener.
        if (selectPosition == position) {
            popupWindowUtil.hide();
            if (onDropItemSelectListener != null) {
                onDropItemSelectListener.onItemClick(position);
            }
            return;
        }
        // The label takes the new item's text, and then the stored position and the adapter's
        // checked row move to it.
        text.setText(datas.get(position));
        adapter.notifyDataSetChanged();
        selectPosition = position;
        adapter.setItemChecked(position);
        popupWindowUtil.hide();
        if (onDropItemSelectListener != null) {
            onDropItemSelectListener.onItemClick(position);
        }
    }
}
