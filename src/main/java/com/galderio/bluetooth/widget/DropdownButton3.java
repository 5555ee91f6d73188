/*
 * A dropdown button on the dropdown_tab_button3 layout that shows a chosen string and opens a
 * popup list of choices on tap. Besides the strings given to setData, it holds an outer
 * CustomChild given through setOuterData and hands that item back with each selection. setData
 * builds the adapter and PopupWindowUtil; until then setChecked shows a toast instead of opening
 * anything. onItemClick updates the label and checked row, closes the popup and reports the item
 * and index through its own OnDropItemSelectListener interface.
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

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.OnItemClickListener;
import com.galderio.R;
import com.galderio.bluetooth.adapter.configAdapter;
import com.galderio.bluetooth.data.CustomChild;
import com.galderio.bluetooth.utils.PopupWindowUtil;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.Constant;

import java.util.List;

public class DropdownButton3 extends RelativeLayout implements Checkable, View.OnClickListener, PopupWindowUtil.OnDismissLisener, OnItemClickListener {
    private TextView text;
    private Context mContext;

    public DropdownButton3(Context context) {
        this(context, null);
    }

    public DropdownButton3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownButton3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dropdown_tab_button3, this, true);
        // The label is updated by setData, setSelected and onItemClick.
        text = (TextView) view.findViewById(R.id.textView);
        // Every tap on the button goes to onClick, which flips the popup's open state.
        setOnClickListener(this);
    }

    /**
     * Set by setOuterData and returned unchanged in every selection callback, so the listener
     * knows which outer item the choice belongs to.
     */
    private CustomChild customChild;
    /**
     * Stores the item and then selects position; like setSelected, this relies on setData having
     * stored the list.
     */
    public void setOuterData(CustomChild item, int position){
        customChild = item;
        setSelected(position);
    }

    public void setSelected(int position) {
        // Positions outside the list are ignored, and datas must be non-null, which holds only
        // after setData.
        if (position >= 0 && position < datas.size()) {
            if (position != selectPosition) {
                selectPosition = position;
                adapter.setItemChecked(position);
                adapter.notifyDataSetChanged();
            }
            text.setText(datas.get(selectPosition));
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    private int selectPosition;
    private configAdapter adapter;

    public void setData(int position, List<String> datas) {
        // An empty or null list returns early, so popupWindowUtil stays null and setChecked keeps
        // showing the toast.
        if (datas == null || datas.isEmpty()) return;
        this.datas = datas;
        // An out-of-range start is clamped to 0; for example, 7 with four entries shows entry 0.
        if (position < 0 || position >= datas.size()) position = 0;
        this.selectPosition = position;
        text.setText(datas.get(selectPosition));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dropdown_content, null);
        // Tapping the surrounding content area hides the popup without a new selection.
        view.findViewById(R.id.content).setOnClickListener(v -> popupWindowUtil.hide());
        RecyclerView rv_config = (RecyclerView) view.findViewById(R.id.rv_config);
        // Row taps from this adapter come back to onItemClick.
        adapter = new configAdapter(mContext, datas, this);
        TopLayoutManager linearLayoutManager = new TopLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_config.setLayoutManager(linearLayoutManager);
        rv_config.setHasFixedSize(true);
        rv_config.addItemDecoration(Constant.createDivider0(mContext));
        rv_config.setAdapter(adapter);
        adapter.setItemChecked(selectPosition);
        // The popup is recreated on each setData call, and its dismiss events route to onDismiss.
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
        // Before setData has built the popup, a tap shows a short toast and the checked flag is
        // left unchanged.
        if(popupWindowUtil == null){
            ToastUtils.showShort(R.string.no_devices1);
            return;
        }
        // Stored before acting, so isChecked and the next toggle see the requested state.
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
        // Clears the flag after any dismissal, so a later tap opens the popup again instead of
        // hiding it.
        setChecked(false);
    }

    private OnDropItemSelectListener onDropItemSelectListener;
    /**
     * Reports both the outer CustomChild stored by setOuterData and the chosen index within the
     * list.
     */
    public interface OnDropItemSelectListener{
        public void onDropItemSelect(CustomChild item, int position);
    }
    public void setOnDropItemSelectListener(OnDropItemSelectListener onDropItemSelectListener) {
        this.onDropItemSelectListener = onDropItemSelectListener;
    }

    @Override
    public void onItemClick(int position) {
        // Reselecting the current row closes the popup and still fires the callback with the same
        // position.
        if (selectPosition == position) {
            popupWindowUtil.hide();
            if (onDropItemSelectListener != null) {
                onDropItemSelectListener.onDropItemSelect(customChild, position);
            }
            return;
        }
        // The new entry's text is shown, then the stored index and the adapter's checked row
        // follow it before the popup closes.
        text.setText(datas.get(position));
        adapter.notifyDataSetChanged();
        selectPosition = position;
        adapter.setItemChecked(position);
        popupWindowUtil.hide();
        if (onDropItemSelectListener != null) {
            onDropItemSelectListener.onDropItemSelect(customChild, position);
        }
    }
}
