/*
 * Shows and edits one device's timer settings: a countdown switch with a 1 to 12 hour picker, and
 * a list of timer periods. Both take their starting state from the device info held by the UDPReq
 * singleton. Each user change first updates the local model, then shows a progress dialog for 6000
 * ms, then sends the matching UDPReq command. The hour value is kept in the button text as "N
 * Hour" and is parsed back from that text whenever a command is sent, so the label and the picker
 * items must keep that format.
 */
package com.galderio.wifi.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.R;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.Constant;
import com.galderio.widget.SwitchButton;
import com.galderio.wifi.OnTimerItemClickListener;
import com.galderio.wifi.activity.treeMainActivity;
import com.galderio.wifi.adapter.TimerAdapter;
import com.galderio.wifi.data.counterDownInfo;
import com.galderio.wifi.data.timerInfo;
import com.galderio.wifi.utils.UDPReq;
import com.galderio.wifi.widget.wheel.ColumnWheelDialog;
import com.galderio.wifi.widget.wheel.WheelItem;

import java.util.Locale;

public class TimerFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_SHOW_TEXT = "text";
    private static final String TAG = TimerFragment.class.getSimpleName();
    private treeMainActivity mTreeMainActivity;
    private View view;
    private TextView bt_choose;

    private counterDownInfo mCounterDownInfo;
    private TimerAdapter adapter;
    /**
     * The picker is built on the first click of the hour button and reused on later clicks.
     */
    private ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem> dialog1 = null;
    private UDPReq udpReq;

    /**
     * Stores the text under ARG_SHOW_TEXT in the arguments bundle; nothing in this class reads it
     * back.
     */
    public static TimerFragment newInstance(String text) {
        TimerFragment fragment = new TimerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onResume() {
        super.onResume();
        // mTreeMainActivity is only assigned in onCreateView and stays null if that returned
        // early, so the title is set only when the view was built.
        if (mTreeMainActivity != null) {
            mTreeMainActivity.setActivityTitle(getString(R.string.timer));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_timer, container, false);
        // The cast assumes the host is a treeMainActivity; with no attached activity no view is
        // returned and none of the setup below runs.
        mTreeMainActivity = (treeMainActivity) getActivity();
        if (mTreeMainActivity == null)
            return null;

        udpReq = UDPReq.getInstance();
        bt_choose = (TextView) view.findViewById(R.id.bt_choose);
        bt_choose.setOnClickListener(this);
        SwitchButton sb_choose = (SwitchButton) view.findViewById(R.id.sb_choose);
        Log.i(TAG, "print device "+udpReq.getmDeviceInfo().getDeviceSTId()+" info: ");
        // Keeps the object returned by the device info; the later setChecked and setHours calls
        // change that object.
        mCounterDownInfo = udpReq.getmDeviceInfo().getmCounterDownInfo();
        Log.i(TAG, "mCounterDownInfo = "+ mCounterDownInfo.toString());
        // The "N Hour" format matters: both the switch handler and the picker callback get the
        // number back by taking the text before the first space.
        bt_choose.setText(String.format(Locale.getDefault(), "%d Hour", mCounterDownInfo.getHours()));
        // The listener is detached first so that restoring the saved checked state cannot run a
        // handler and send a command while the view is being built.
        sb_choose.setOnCheckedChangeListener(null);
        sb_choose.setChecked(mCounterDownInfo.isChecked());
        bt_choose.setEnabled(mCounterDownInfo.isChecked());
        sb_choose.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.e(TAG, "Counter down hour CheckedChangeListener");
            mTreeMainActivity.showProgress(R.string.loading_dialog_text1, 6000);
            bt_choose.setEnabled(isChecked);
            mCounterDownInfo.setChecked(isChecked);
            String text = bt_choose.getText().toString();
            // Example: the label "3 Hour" gives indexOf(" ") = 1, so the substring is "3" and
            // hours is 3; the current hours are sent both when switching on and when switching
            // off.
            int hours = Integer.parseInt(text.substring(0, text.indexOf(" ")));
            if(isChecked) {
                udpReq.treeSetTimerDuration(1, hours, udpReq.getmDeviceInfo());
            }else {
                udpReq.treeSetTimerDuration(0, hours, udpReq.getmDeviceInfo());
            }
        });
        initRecyclerView();
        return view;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.bt_choose) {
            // createDialog already shows the dialog it builds, so show is only called here on
            // later clicks.
            if (dialog1 == null) {
                dialog1 = createDialog();
            } else {
                dialog1.show();
            }
        }
    }

    private void initRecyclerView() {
        RecyclerView rv_trees = (RecyclerView) view.findViewById(R.id.rv_trees);
        TopLayoutManager manager = new TopLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rv_trees.setLayoutManager(manager);
        rv_trees.setHasFixedSize(true);
        rv_trees.addItemDecoration(Constant.createDivider0(getActivity()));
        // Timer periods come from the device info, and each row callback looks its entry up again
        // by position through the adapter.
        timerInfo[] timerInfos =  udpReq.getmDeviceInfo().getmTimerInfos();
        for(int i = 0; i < timerInfos.length; i++) {
            Log.i(TAG, "mTimerInfos["+i+"] = "+timerInfos[i].toString());
        }
        adapter = new TimerAdapter(getActivity(), timerInfos, new OnTimerItemClickListener() {
            @Override
            public void onCheckedChanged(int pos, boolean isChecked) {
                timerInfo info = adapter.getItem(pos);
                info.setChecked(isChecked);
                // A toggle sends the whole period (group, start hour and minute, end hour and
                // minute) together with the new on/off flag.
                mTreeMainActivity.showProgress(R.string.loading_dialog_text1, 6000);
                if(isChecked == true) {
                    udpReq.treeSetTimerPeriod(1, info.getGroup(), info.getsHour(), info.getsMinute(), info.geteHour(), info.geteMinute(), udpReq.getmDeviceInfo());
                }else {
                    udpReq.treeSetTimerPeriod(0, info.getGroup(), info.getsHour(), info.getsMinute(), info.geteHour(), info.geteMinute(), udpReq.getmDeviceInfo());
                }
            }

            @Override
            public void onContentClick(int pos) {
                timerInfo info = adapter.getItem(pos);
                mTreeMainActivity.showProgress(R.string.loading_dialog_text1, 6000);
                udpReq.treeSetTimerPeriod(1, info.getGroup(), info.getsHour(), info.getsMinute(), info.geteHour(), info.geteMinute(), udpReq.getmDeviceInfo());
            }
        });
        rv_trees.setAdapter(adapter);
    }

    private ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem> createDialog() {
        ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem> dialog = new ColumnWheelDialog<>(mTreeMainActivity);
        // show runs before the buttons and items are set, so the dialog is configured while it is
        // already on screen.
        dialog.show();
        dialog.setTitle("");
        dialog.setCancelButton(getString(R.string.str_cancel), null);
        // The chosen item's text becomes the button label and is parsed back to hours (for example
        // "7 Hour" gives 7). That value is stored on the model and sent with the flag 1.
        dialog.setOKButton(getString(R.string.str_sure), (view, item, column1, column2, column3, column4) -> {
            String result = "";
            if (item != null) {
                result += item.getShowText();
            }
            bt_choose.setText(result);
            mTreeMainActivity.showProgress(R.string.loading_dialog_text1, 6000);
            int hours = Integer.parseInt(result.substring(0, result.indexOf(" ")));
            mCounterDownInfo.setHours(hours);
            udpReq.treeSetTimerDuration(1, hours, udpReq.getmDeviceInfo());
            return false;
        });
        dialog.setItems(initItems1(), null,null,null, null);
        // The wheel index is hours minus one, because item i shows i + 1 hours: "1 Hour" is index
        // 0 and "12 Hour" is index 11.
        dialog.setSelected(mCounterDownInfo.getHours() - 1,0,0,0, 0);
        return dialog;
    }

    private WheelItem[] initItems1() {
        // Builds twelve entries, "1 Hour" to "12 Hour", in the label format that the parsing
        // expects.
        WheelItem[] items = new WheelItem[12];
        for (int i = 0; i < 12; i++) {
            items[i] = new WheelItem((i + 1) + " Hour");
        }
        return items;
    }
}
