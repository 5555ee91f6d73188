/*
 * A compound row view shows either an existing child of a group (its name plus a remove icon) or
 * an "add" entry. For the add entry it opens a popup list of online devices to pick from.
 * setAsDropdownButton chooses the mode and stores the group and child. Tapping the add icon
 * removes devices the group already uses, fills or refreshes the popup through setData or the
 * adapter, and toggles it with setChecked. Taps on list rows come back through the
 * OnChasingClickListener callbacks, which check each device before handing it to the
 * CustomChildClickListener as addChild or testLocation.
 */
package com.galderio.bluetooth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.R;
import com.galderio.bluetooth.CustomChildClickListener;
import com.galderio.bluetooth.OnChasingClickListener;
import com.galderio.bluetooth.adapter.deviceAdapter4;
import com.galderio.bluetooth.data.BulkStatus;
import com.galderio.bluetooth.data.CustomChild;
import com.galderio.bluetooth.data.CustomGroup;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.PopupWindowUtil;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.Constant;

import java.util.Iterator;
import java.util.List;

public class DropdownButton4 extends RelativeLayout
        implements Checkable, 
            View.OnClickListener, 
            PopupWindowUtil.OnDismissLisener, 
            OnChasingClickListener {

    private TextView text;
    private ImageView child_item_icon;
    private Context mContext;
    /**
     * Mirrors whether the popup is shown. It only changes inside setChecked, and only once a popup
     * exists.
     */
    private boolean isCheced ;

    /**
     * True for the add entry and false for an existing child entry. It decides both the look and
     * what each tap does.
     */
    private boolean isDropdownButton;
    /**
     * Index into datas of the highlighted device. setData and setSelected only ever store an index
     * that is in range.
     */
    private int selectPosition;
    private CustomChildClickListener mListener;
    private CustomChild customChild;
    private CustomGroup groupBean;
    /**
     * Device list shown in the popup. It stays null until setData or the add-icon tap assigns it.
     */
    private List<DeviceModel> datas;

    /**
     * Created by setData. While it is null, setChecked only shows a toast.
     */
    private PopupWindowUtil popupWindowUtil;
    private deviceAdapter4 adapter;

    public DropdownButton4(Context context) {
        this(context, null);
    }

    public DropdownButton4(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownButton4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        isDropdownButton = false;
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dropdown_tab_button4, this, true);
        text = view.findViewById(R.id.textView);
        text.setOnClickListener(this);
        child_item_icon = view.findViewById(R.id.child_item_icon);
        child_item_icon.setOnClickListener(this);
    }

    /**
     * In child mode the child's name is read, so customChild must be non-null there. Add mode only
     * stores it.
     */
    public void setAsDropdownButton(boolean is, CustomGroup group, CustomChild customChild) {
        isDropdownButton = is;
        groupBean = group;
        this.customChild = customChild;
        if (is){
            child_item_icon.setImageResource(R.mipmap.add_more);
            text.setText(R.string.str_add_child);
            text.setTextColor(mContext.getResources().getColor(R.color.orange));
        }else{
            child_item_icon.setImageResource(R.mipmap.item_remove);
            text.setText(customChild.getChildName());
            text.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }
    /**
     * Positions out of range, or equal to the current one, are ignored. datas must already be set,
     * because its size is read first.
     */
    public void setSelected(int position){
        if(position >= 0 && position < datas.size() && position != selectPosition){
            selectPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call builds new popup content: a list with a top-aligned layout manager, a divider, and
     * a new adapter that reports row clicks back to this view. A null or empty list is ignored and
     * leaves any earlier popup in place. An out-of-range position falls back to 0; for example,
     * position 5 with 3 devices selects index 0.
     */
    public void setData(int position, List<DeviceModel> datas) {
        if(datas == null || datas.isEmpty()){
            return;
        }
        this.datas = datas;
        if(position >= 0 && position < datas.size()){
            selectPosition = position;
        }else {
            selectPosition = 0;
        }
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.dropdown_content, null);
        // Tapping the popup's content area outside the list closes the popup.
        view.findViewById(R.id.content).setOnClickListener(view1 -> popupWindowUtil.hide());
        RecyclerView rv_config = view.findViewById(R.id.rv_config);
        adapter = new deviceAdapter4(mContext, datas, this);
        rv_config.setLayoutManager(new TopLayoutManager(mContext,RecyclerView.VERTICAL,false));
        rv_config.setHasFixedSize(true);
        rv_config.addItemDecoration(Constant.createDivider0(mContext));
        rv_config.setAdapter(adapter);
        // The popup is anchored to this view. Its dismiss is routed to onDismiss so that isCheced
        // stays in step.
        popupWindowUtil = new PopupWindowUtil(view, this);
        popupWindowUtil.setOnDismissListener(this);
    }

    public void setText(CharSequence text) {
        this.text.setText(text);
    }

    public String getText() {
        return this.text.getText().toString();
    }

    @Override
    public void setChecked(boolean isCheced) {
        // Without a popup there is nothing to open, so the state flag is left unchanged.
        if(popupWindowUtil == null){
            ToastUtils.showShort(R.string.no_devices1);
            return;
        }
        this.isCheced = isCheced;
        if(isCheced){
            popupWindowUtil.show();
        }else{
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
    public void onClick(View view) {
        // In child mode, tapping the name asks the listener to locate this child's device.
        // mListener is used here without a null check, so setmListener must run first.
        if(view == text){
            if(!isDropdownButton){
                Log.e("DropdownButton4", "1.onLocationClick:"+customChild.getChildIndex());
                mListener.testLocation(customChild.getDevice());
            }
        }
        if(view == child_item_icon){
            if(isDropdownButton){
                // In add mode the list is rebuilt from all online devices on every tap, so devices
                // that changed since the last opening are picked up.
                datas = App.getApp().getAllOnlineDevice();
                if(datas.size() == 0){
                    ToastUtils.showShort(R.string.no_devices1);
                    return;
                }
                //移除已添加进子条目中的设备
                Iterator<DeviceModel> iterator = datas.iterator();
                outer:
                while (iterator.hasNext()){
                    DeviceModel item = iterator.next();
                    // Only the first size-1 entries of the group's list are compared, so the last
                    // entry is never checked. A match removes the device and moves on to the next
                    // one through the labelled continue.
                    for(int i=0; i<groupBean.getmList().size()-1; i++){
                        CustomChild child = (CustomChild) groupBean.getmList().get(i);
                        if (child.getDevice().getDeviceId() == item.getDeviceId()) {
                            iterator.remove();
                            continue outer;
                        }
                    }
                }
                // This toast also appears when every online device is already in the group.
                if(datas.size() == 0){
                    ToastUtils.showShort(R.string.no_devices1);
                    return;
                }
                // An existing popup just receives the filtered list. The first opening builds the
                // popup through setData, which keeps selectPosition while it is in range.
                if(adapter != null){
                    adapter.setDatas(datas);
                }else{
                    setData(selectPosition, datas);
                }
                // This toggles, so a second tap on the icon closes an open popup.
                setChecked(!isCheced);
            }else{
                // In child mode the icon removes this child from its group.
                if(mListener != null){
                    mListener.deleteChild(groupBean.getGroupIndex(), customChild.getChildIndex());
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        // Keeps isCheced false when the popup closes some other way, such as a tap on the content
        // area.
        setChecked(false);
    }

    public void setmListener(CustomChildClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onGroupClick(String group, int position) {
    }

    /**
     * Checks run in this order: a null entry, offline status (toast), then a batch id below 48
     * (toast). Only after all pass does the popup close and addChild receive the group index,
     * child index and device. Tapping the already-selected row skips the selection update; tapping
     * another row refreshes the list first and then stores the new index. For example, with
     * selectPosition 0, tapping row 2 holding an online device with batch id 50 sets
     * selectPosition to 2, hides the popup and adds that device.
     */
    @Override
    public void onDirectionClick(View view, int position) {
        if(selectPosition == position) {
            if (mListener != null) {
                if(datas.get(position) == null){
                    return;
                }
                if(BulkStatus.OFFLINE == datas.get(position).getStatus()){
                    ToastUtils.showShort(R.string.hint_device_offline);
                    adapter.notifyDataSetChanged();
                }else{
                    if(datas.get(position).getBatchId() < 48){
                        ToastUtils.showShort(R.string.hint_custom_support);
                        return;
                    }
                    popupWindowUtil.hide();
                    mListener.addChild(groupBean.getGroupIndex(), customChild.getChildIndex(),
                            datas.get(position));
                }
            }
            return;
        }
        adapter.notifyDataSetChanged();
        selectPosition = position;
        if (mListener != null) {
            if(datas.get(position) == null){
                return;
            }
            if(BulkStatus.OFFLINE == datas.get(position).getStatus()){
                ToastUtils.showShort(R.string.hint_device_offline);
            }else{
                if(datas.get(position).getBatchId() < 48){
                    ToastUtils.showShort(R.string.hint_custom_support);
                    return;
                }
                popupWindowUtil.hide();
                mListener.addChild(groupBean.getGroupIndex(), customChild.getChildIndex(),
                        datas.get(position));
            }
        }
    }

    /**
     * Applies the same status and batch id checks as onDirectionClick. An accepted device goes to
     * testLocation, and the popup stays open.
     */
    @Override
    public void onLocationClick(int position) {
        if (mListener != null) {
            Log.e("DropdownButton4", "2.onLocationClick:"+position);
            if(datas.get(position) == null){
                return;
            }
            if(BulkStatus.OFFLINE == datas.get(position).getStatus()){
                ToastUtils.showShort(R.string.hint_device_offline);
                adapter.notifyDataSetChanged();
            }else{
                if(datas.get(position).getBatchId() < 48){
                    ToastUtils.showShort(R.string.hint_custom_support);
                }else{
                    mListener.testLocation(datas.get(position));
                }
            }
        }
    }

    @Override
    public void onOrderClick(String order, int position) {
    }

    /**
     * Only when the long-press setting is on, this shows the device's ST id. Returning false
     * leaves the event unconsumed.
     */
    @Override
    public boolean onLongClick(View view, int position) {
        if(App.getApp().getSettings0("ENABLE_LONG_PREESS")){
            DeviceModel item = adapter.getItem(position);
            if(item != null){
                ToastUtils.showLong(mContext.getString(R.string.hint_device_id, item.getDeviceSTId()));
            }
        }
        return false;
    }
}
