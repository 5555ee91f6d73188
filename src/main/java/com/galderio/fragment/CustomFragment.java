/*
 * Shows the custom groups held in App.getApp().getCustomGroup() as an expandable RecyclerView. The
 * adapter reports group and child actions through two listeners. Those listeners change the shared
 * group array, send Commands.customSet packets, and tell the adapter which rows to redraw at
 * positions computed from the group's position. The host calls freshRecyclerView with a Message to
 * refresh a child row, and it receives code 92 through msgListener. Almost every interaction
 * resets the hidden twelve-tap counter on the list title, which opens SettingsActivity.
 */
package com.galderio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;
import com.galderio.App;
import com.galderio.ICallBack;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.activity.HelpActivity;
import com.galderio.activity.SettingsActivity;
import com.galderio.adapter.customGroupAdapter;
import com.galderio.bluetooth.CustomChildClickListener;
import com.galderio.bluetooth.data.CustomChild;
import com.galderio.bluetooth.data.CustomGroup;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.Commands;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.Constant;

/***
 * 灯列表列表界面
 */
public class CustomFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = CustomFragment.class.getSimpleName();
    private static final String ARG_SHOW_TEXT = "text";

    private View view;
    private Context mContext;
    private RecyclerView rv_group;
    private TextView tv_list_title;
    private customGroupAdapter adapter;
    private ImageView iv_question;
    private ICallBack msgListener;
    /**
     * Holds whichever value the last of setUserVisibleHint, onHiddenChanged, onResume or onPause
     * set.
     */
    private boolean isVisibleToUser;
    /**
     * Counts quick taps on the list title. preTimeStamp is the time of the previous tap, and 0
     * there means no sequence is in progress.
     */
    private int clickCounter = 0;
    private long preTimeStamp = 0;

    public static CustomFragment newInstance(String text) {

        CustomFragment fragment = new CustomFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, "setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged hidden = " + hidden);
        isVisibleToUser = !hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting on resume keeps a tap sequence from continuing after the user leaves and
        // returns to the screen.
        resetCounter();
        Log.e(TAG, "onResume");
        isVisibleToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        isVisibleToUser = false;
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_coustom, container, false);
        // mContext must be set before init, because the ImageSpan and colour lookups use it. init
        // must run before init_listener, which uses the views that init looks up.
        mContext = getActivity();
        init();
        init_listener();
        initRecyclerView();
        return view;
    }

    private void init() {
        Log.e(TAG, "init");
        String hintContent = null;
        TextView tv_click_tips = (TextView) view.findViewById(R.id.tv_blank);
        iv_question = (ImageView) view.findViewById(R.id.iv_question);
        rv_group = (RecyclerView) view.findViewById(R.id.rv_group);
        tv_list_title = (TextView) view.findViewById(R.id.tv_list_title);
        String mMessage = getResources().getString(R.string.hint_custom);
        // The support hint goes in front of the base message only when the app reports that not
        // every device is new.
        if (!App.getApp().isAllNewDevice()) {
            hintContent = getResources().getString(R.string.hint_custom_support);
            mMessage = hintContent + mMessage;
        }
        resetCounter();
        SpannableString spanString = new SpannableString(mMessage);
        ImageSpan imageSpan = new ImageSpan(mContext, R.mipmap.question, DynamicDrawableSpan.ALIGN_BASELINE);
        if (hintContent != null) {
            // The image replaces the two characters at fixed offsets in the final text: 110 to 111
            // with the hint, 72 to 73 without. The string resources must keep the marker at those
            // offsets. If a text is shorter, setSpan throws IndexOutOfBoundsException.
            spanString.setSpan(imageSpan, 110, 112, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange));
            // The end offset is exclusive, so the orange colour covers the hint prefix except its
            // last character.
            spanString.setSpan(colorSpan, 0, hintContent.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanString.setSpan(imageSpan, 72, 74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_click_tips.setText(spanString);

        // Only when ENABLE_HIDE_GUIDE is set, the CustomHelp count decides the guide: 35 keeps the
        // header visible and 36 hides it. With the setting off, the layout's default visibility
        // stays.
        if (App.getApp().getSettings0("ENABLE_HIDE_GUIDE")) {
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_list_header);
            int showCounter = SPUtils.getInstance().getInt("CustomHelp", 0);
            if (showCounter < 36) {
                tv_click_tips.setVisibility(View.VISIBLE);
                layout.setVisibility(View.VISIBLE);
            } else {
                tv_click_tips.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * foldAll, expandGroup and topGroup do nothing until onCreateView has created the adapter.
     */
    public void foldAll() {
        if (adapter != null)
            adapter.foldAll();
    }

    public void expandGroup(int position) {
        if (adapter != null) {
            CustomGroup model = adapter.getGroupItem(position);
            adapter.expandGroup(model);
        }
    }

    public void topGroup(int position) {
        if (adapter != null) {
            rv_group.smoothScrollToPosition(position);
        }
    }

    private void resetCounter() {
        clickCounter = 0;
        preTimeStamp = 0;
    }

    private void init_listener() {
        iv_question.setOnClickListener(this);
        tv_list_title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_question:
                Intent intent = new Intent(mContext, HelpActivity.class);
                // HelpActivity receives the help page through the index extra.
                intent.putExtra("index", 5);
                startActivity(intent);
                resetCounter();
                break;
            case R.id.tv_list_title:
                // The first tap only records the time. A later tap within 500 ms moves the
                // timestamp forward and counts. A gap over 500 ms resets the state and leaves
                // before the increment, so that tap counts for nothing and the next one starts
                // again at 1.
                if (preTimeStamp == 0) {
                    preTimeStamp = System.currentTimeMillis();
                } else {
                    long timeStamp = System.currentTimeMillis();
                    long deltaStamp = timeStamp - preTimeStamp;
                    if (deltaStamp > 500) {
                        resetCounter();
                        break;
                    } else {
                        preTimeStamp = timeStamp;
                    }
                }
                clickCounter++;
                // After 12 quick taps, settings open for a logged-in user. If nobody is logged in,
                // the counter stays at 12 or above and each further quick tap checks again.
                if (clickCounter >= 12) {
                    if (App.getApp().getSettings0("isLogin")) {
                        startActivity(new Intent(getActivity(), SettingsActivity.class));
                        resetCounter();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initRecyclerView() {
        // The adapter reads the same group array that the listeners below change, so an insert or
        // delete is visible to the adapter before the notify calls.
        adapter = new customGroupAdapter(mContext, App.getApp().getCustomGroup());
        adapter.setListener(new BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener() {
            @Override
            public boolean onInterceptGroupExpandEvent(int groupAt, boolean isExpand) {
                resetCounter();
                // When isExpand is false, the group's children are cleared, a broadcast packet
                // with id 0 and type 65535 goes out for this group, and the host is sent code 92.
                // Returning false lets the adapter finish the expand or collapse.
                if (!isExpand) {
                    App.getApp().getCustomGroup()[groupAt].clearAll();
                    Commands.getInstance().customSet(0, 0, 65535, (byte) 4, (byte) 0, (byte) groupAt);
                    if (msgListener != null) {
                        msgListener.get_message_from_Fragment(92, groupAt);
                    }
                }
                return false;
            }

            @Override
            public void onGroupClicked(int groupAt) {
                resetCounter();
                Log.e("traceFresh", "onGroupClicked");
            }

            @Override
            public boolean onGroupLongClicked(int groupAt) {
                resetCounter();
                return false;
            }

            @Override
            public void onChildClicked(int groupAt, int childAt) {
                resetCounter();
                Log.e("traceFresh", "onChildClicked");
            }

            @Override
            public boolean onChildLongClicked(int groupAt, int childAt) {
                resetCounter();
                // Long-pressing a child shows its device ST id, but only when ENABLE_LONG_PREESS
                // is on and the child has a device.
                if (App.getApp().getSettings0("ENABLE_LONG_PREESS")) {
                    CustomChild childNeedDelete = App.getApp().getCustomGroup()[groupAt].getChildAt(childAt);
                    if (childNeedDelete.getDevice() != null) {
                        ToastUtils.showLong(getString(R.string.hint_device_id, childNeedDelete.getDevice().getDeviceSTId()));
                    }
                }
                return false;
            }
        });
        adapter.setListener(new CustomChildClickListener() {
            @Override
            public void testLocation(DeviceModel deviceModel) {
                resetCounter();
                if (deviceModel != null) {
                    Commands.getInstance().customSet(deviceModel.getDeviceId(),
                            deviceModel.getBatchId(), deviceModel.getTypeId(), (byte) 0x02, (byte) 0, (byte) 0);
                }
            }

            @Override
            public void addChild(int groupAt, int childAt, DeviceModel deviceModel) {
                resetCounter();
                // The progress dialog opens before the command is sent, with 6000 passed along as
                // its limit.
                showProgress();
                CustomGroup group = App.getApp().getCustomGroup()[groupAt];
                CustomChild customChild = new CustomChild(deviceModel.getDeviceName());
                customChild.setGroupIndex(groupAt);
                customChild.setDevice(deviceModel);
                customChild.setModeIndex(1);
                customChild.setColorIndex(0);
                // The command and the redraw happen only when insertCustomChild accepts the child.
                boolean result = group.insertCustomChild(customChild);
                if (result) {
                    Commands.getInstance().customSet(deviceModel.getDeviceId(),
                            deviceModel.getBatchId(), deviceModel.getTypeId(), (byte) 0x00, (byte) 1, (byte) groupAt);
                    // The group header takes the slot right after its own adapter position, so a
                    // child goes at header + childIndex + 1. For example, a group at 3 with child
                    // index 0 gives row 4.
                    int position = adapter.getAdapterPosition(groupAt) + customChild.getChildIndex() + 1;
                    adapter.notifyItemInserted(position);
                    adapter.notifyItemChanged(position, BaseExpandableRecyclerViewAdapter.EXPAND_PAYLOAD);
                    // A second packet follows 200 ms later on this thread's looper, with a code of
                    // groupAt + 5. Group 2, for example, sends 7.
                    new Handler().postDelayed(() -> {
                        Commands.getInstance().customSet(deviceModel.getDeviceId(),
                                deviceModel.getBatchId(), deviceModel.getTypeId(), (byte) (groupAt + 0x05), (byte) 1, (byte) 0);
                    }, 200);
                }
            }

            @Override
            public void deleteChild(int groupAt, int childAt) {
                resetCounter();
                showProgress();
                CustomGroup group = App.getApp().getCustomGroup()[groupAt];
                CustomChild childNeedDelete = group.getChildAt(childAt);
                // The child is deleted by device id, so the child at childAt must have a device.
                boolean result = group.deleteCustomChild(childNeedDelete.getDevice().getDeviceId());
                if (result) {
                    DeviceModel deviceModel = childNeedDelete.getDevice();
                    Commands.getInstance().customSet(deviceModel.getDeviceId(), deviceModel.getBatchId(),
                            deviceModel.getTypeId(), (byte) 0x00, (byte) 0, (byte) groupAt);
                    // The row is found from the index stored on the removed child, using the same
                    // formula as addChild.
                    int position = adapter.getAdapterPosition(groupAt) + childNeedDelete.getChildIndex() + 1;
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemChanged(position, BaseExpandableRecyclerViewAdapter.EXPAND_PAYLOAD);
                }
            }

            @Override
            public void bt_save(int groupAt) {
                resetCounter();
                showProgress();
                Log.e(TAG, "bt_save");
                // Save and apply both send a broadcast packet with id 0 and type 65534. They
                // differ only in the fourth argument: 0x03 for save, 0x01 for apply.
                Commands.getInstance().customSet(0, 0, 65534, (byte) 0x03, (byte) 0, (byte) groupAt);
            }

            @Override
            public void bt_apply(int groupAt) {
                resetCounter();
                showProgress();
                Log.e(TAG, "bt_apply");
                Commands.getInstance().customSet(0, 0, 65534, (byte) 0x01, (byte) 0, (byte) groupAt);
            }
        });
        rv_group.setLayoutManager(new TopLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_group.setHasFixedSize(true);
        //添加分割线
        rv_group.addItemDecoration(Constant.createDivider0(getActivity()));
        rv_group.setAdapter(adapter);
    }

    public void showProgress() {
        CenterActivity activity = (CenterActivity) getActivity();
        if (activity != null) {
            activity.showProgress(R.string.loading_dialog_text1, 6000);
        }
    }

    /***
     * 刷新逻辑灯的列表
     * @param msg
     */
    public void freshRecyclerView(Message msg) {
        // The host calls this with arg1 as the group index and arg2 as the child index. The
        // adapter must already exist and arg1 must lie within the group array.
        Log.e(TAG, "freshRecyclerView");
        CenterActivity activity = (CenterActivity) getActivity();
        if (activity != null) {
            activity.showProgress(R.string.loading_dialog_text);
        }
        //update this child
        int groupAt = msg.arg1;
        int childAt = msg.arg2;
        CustomGroup group = App.getApp().getCustomGroup()[groupAt];
        //check this group is still expand
        if (adapter.isGroupExpanding(group)) {
            //notify
            switch (msg.what) {
                // Code 75 means a new child row is inserted. Code 74 means an existing row is
                // redrawn, once in full and once with the expand payload.
                case 75:
                    //child added
                    Log.e(TAG, "customGroupAdapter new item added");
                    int position = adapter.getAdapterPosition(groupAt) + childAt + 1;
                    adapter.notifyItemInserted(position);
                    adapter.notifyItemChanged(position, BaseExpandableRecyclerViewAdapter.EXPAND_PAYLOAD);
                    break;
                case 74:
                    //meshChild changed
                    Log.e(TAG, "customGroupAdapter item ontent change");
                    int data = adapter.getAdapterPosition(groupAt) + childAt + 1;
                    adapter.notifyItemChanged(data);
                    adapter.notifyItemChanged(data, BaseExpandableRecyclerViewAdapter.EXPAND_PAYLOAD);
                    break;
                default:
                    break;
            }
        }
        if (activity != null) {
            activity.closeProgress(false);
        }
    }

    /**
     * The callback set here receives code 92 with the group index whenever the condition at the
     * expand intercept fires.
     */
    public void setMsgListener(ICallBack callBack) {
        this.msgListener = callBack;
    }
}
