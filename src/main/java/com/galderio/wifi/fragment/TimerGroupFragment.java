/*
 * Shows the same timer screen as the single-device version, but bound to a group activity. The
 * countdown state and the timer periods come from treeMainGroupActivity. Changes are passed to
 * that activity's createTimerDurationTask and createTimerPeriodTask instead of being sent from
 * here. Each user action updates the local model, shows a 6000 ms progress dialog, then asks for
 * the task. Hours are kept in the button text as "N Hour" and parsed from it, and the hour picker
 * is built on first use.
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
import com.galderio.wifi.activity.treeMainGroupActivity;
import com.galderio.wifi.adapter.TimerAdapter;
import com.galderio.wifi.data.counterDownInfo;
import com.galderio.wifi.data.timerInfo;
import com.galderio.wifi.widget.wheel.ColumnWheelDialog;
import com.galderio.wifi.widget.wheel.WheelItem;

import java.util.Locale;

public class TimerGroupFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_SHOW_TEXT = "text";
    private static final String TAG = TimerGroupFragment.class.getSimpleName();
    private treeMainGroupActivity mTreeMainGroupActivity;
    private View view;
    private TextView bt_choose;

    private counterDownInfo mCounterDownInfo;
    private TimerAdapter adapter;
    /**
     * The picker is created on the first click of the hour button and shown again on later clicks.
     */
    private ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem> dialog1 = null;

    /**
     * Stores the text under ARG_SHOW_TEXT in the arguments; nothing in this class reads it.
     */
    public static TimerGroupFragment newInstance(String text) {
        TimerGroupFragment fragment = new TimerGroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The activity field is set only in onCreateView, so the title is set only after a view
        // was built.
        if (mTreeMainGroupActivity != null) {
            mTreeMainGroupActivity.setActivityTitle(getString(R.string.timer));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_timer, container, false);
        // The cast assumes the host is a treeMainGroupActivity; if no activity is attached,
        // nothing is set up and no view is returned.
        mTreeMainGroupActivity = (treeMainGroupActivity) getActivity();
        if (mTreeMainGroupActivity == null)
            return null;
        bt_choose = (TextView) view.findViewById(R.id.bt_choose);
        bt_choose.setOnClickListener(this);
        // Keeps the activity's countdown object; the switch and the picker change it through
        // setChecked and setHours.
        mCounterDownInfo = mTreeMainGroupActivity.getCounterDownInfo();
        bt_choose.setText(String.format(Locale.getDefault(), "%d Hour", mCounterDownInfo.getHours()));
        SwitchButton sb_choose = (SwitchButton) view.findViewById(R.id.sb_choose);
        // Detaching the listener stops the restored checked state from triggering a duration task
        // during setup.
        sb_choose.setOnCheckedChangeListener(null);
        sb_choose.setChecked(mCounterDownInfo.isChecked());
        bt_choose.setEnabled(mCounterDownInfo.isChecked());
        sb_choose.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.e(TAG, "Counter down hour CheckedChangeListener");
            mTreeMainGroupActivity.showProgress(R.string.loading_dialog_text1, 6000);
           bt_choose.setEnabled(isChecked);
           mCounterDownInfo.setChecked(isChecked);
           String text = bt_choose.getText().toString();
           // Example: "5 Hour" cuts at the space to "5", so 5 is sent with checked 1 when switched
           // on and 0 when switched off.
           int hours = Integer.parseInt(text.substring(0, text.indexOf(" ")));
            int checked = (isChecked) ? 1 : 0;
            mTreeMainGroupActivity.createTimerDurationTask(checked, hours);
        });
        initRecyclerView();
        return view;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.bt_choose) {
            // createDialog shows the new dialog itself, so show is called directly only on later
            // clicks.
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
        // Rows are built from the activity's timer array; the callbacks get each row's entry back
        // through adapter.getItem.
        timerInfo[] timerInfos =  mTreeMainGroupActivity.getmTimerInfos();
        adapter = new TimerAdapter(getActivity(), timerInfos, new OnTimerItemClickListener() {
            @Override
            public void onCheckedChanged(int pos, boolean isChecked) {
                timerInfo info = adapter.getItem(pos);
                info.setChecked(isChecked);
                mTreeMainGroupActivity.showProgress(R.string.loading_dialog_text1, 6000);
                int checked = (isChecked) ? 1 : 0;
                // The activity receives the whole timerInfo together with the new on/off flag.
                mTreeMainGroupActivity.createTimerPeriodTask(checked, info);
            }

            @Override
            public void onContentClick(int pos) {
                timerInfo info = adapter.getItem(pos);
                mTreeMainGroupActivity.showProgress(R.string.loading_dialog_text1, 6000);
                // A content click always asks for the period with the flag 1, whatever the row's
                // switch shows.
                mTreeMainGroupActivity.createTimerPeriodTask(1, info);
            }
        });
        rv_trees.setAdapter(adapter);
    }

    private ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem> createDialog() {
        ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem> dialog = new ColumnWheelDialog<>(mTreeMainGroupActivity);
        // The dialog is shown before its buttons, items and selection are set.
        dialog.show();
        dialog.setTitle("");
        dialog.setCancelButton(getString(R.string.str_cancel), null);
        // The picked text, for example "9 Hour", becomes the label; the parsed 9 is stored and
        // handed to the activity with the flag 1.
        dialog.setOKButton(getString(R.string.str_sure), (view, item, column1, column2, column3, column4) -> {
            String result = "";
            if (item != null) {
                result += item.getShowText();
            }
            bt_choose.setText(result);
            mTreeMainGroupActivity.showProgress(R.string.loading_dialog_text1, 6000);
            int hours = Integer.parseInt(result.substring(0, result.indexOf(" ")));
            mCounterDownInfo.setHours(hours);
            mTreeMainGroupActivity.createTimerDurationTask(1, hours);
            return false;
        });
        dialog.setItems(initItems1(), null,null,null, null);
        // Clamps the stored hours to the wheel's 1 to 12 range so the selected index stays between
        // 0 and 11. For example, 0 becomes 1 (index 0) and 15 becomes 12 (index 11). This also
        // changes the model value.
        if(mCounterDownInfo.getHours() <= 0) {
            mCounterDownInfo.setHours(1);
        }
        if(mCounterDownInfo.getHours() > 12) {
            mCounterDownInfo.setHours(12);
        }
        dialog.setSelected(mCounterDownInfo.getHours() - 1,0,0,0, 0);
        return dialog;
    }

    private WheelItem[] initItems1() {
        // Builds twelve entries, "1 Hour" to "12 Hour"; entry i is i + 1 hours, which matches the
        // hours minus one index above.
        WheelItem[] items = new WheelItem[12];
        for (int i = 0; i < 12; i++) {
            items[i] = new WheelItem((i + 1) + " Hour");
        }
        return items;
    }
}
