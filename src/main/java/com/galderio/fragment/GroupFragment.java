/*
 * Shows the stored Wi-Fi groups in a list and routes each row action: entering a group hands it to
 * the hosting CenterActivity, editing or adding opens GroupListActivity for a result, and deleting
 * removes it through the App singleton. The adapter is built from the App group list, and both a
 * delete and a successful edit or add end in notifyDataSetChanged so the rows match that list
 * again. The group last entered is kept in mWiFiGroup so that gotoControl can later open its
 * control screen.
 */
package com.galderio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.adapter.wifiGroupAdapter;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.Constant;
import com.galderio.widget.RecyclerViewOnTouchListener;
import com.galderio.widget.ShowRecyclerView;
import com.galderio.wifi.activity.GroupListActivity;
import com.galderio.wifi.activity.treeMainGroupActivity;
import com.galderio.wifi.data.WiFiGroup;

public class GroupFragment extends Fragment {
    private static final String ARG_SHOW_TEXT = "text";
    private static final String TAG = GroupFragment.class.getSimpleName();

    private Context mContext;
    private View view;
    private ShowRecyclerView rv_trees;
    private wifiGroupAdapter adapter;
    /**
     * Set only by onEnterClick, and gotoControl reads its id, so gotoControl expects an enter
     * click to have happened first.
     */
    private WiFiGroup mWiFiGroup;

    public static GroupFragment newInstance(String text) {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_group, container,false);
        // Stored before initRecyclerView because the adapter is built with this context;
        // init_listener must come after initRecyclerView because it attaches to that adapter.
        mContext = getActivity();
        rv_trees = view.findViewById(R.id.rv_trees);
        TextView tv_blank = view.findViewById(R.id.tv_blank);
        initRecyclerView();
        init_listener();
        // The settings flag only chooses which of the two hint strings the blank text shows.
        if(!App.getApp().getSettings0("ENABLE_GROUP_TREE_196"))
            tv_blank.setText(R.string.hint_group);
        else
            tv_blank.setText(R.string.hint_group1);
        return view;
    }

    private void init_listener() {
        adapter.setOnClickListener(new wifiGroupAdapter.onGroupListener() {
            @Override
            public void onEnterClick(View view, int position) {
                mWiFiGroup = adapter.getItem(position);
                CenterActivity mainActivity = (CenterActivity)getActivity();
                if(mainActivity != null)
                    mainActivity.send_enter_group(mWiFiGroup);
            }

            @Override
            public void onEditClick(View view, int position) {
                // With every Wi-Fi device offline, a toast is shown and no editor opens;
                // onAddClick applies the same rule.
                if (App.getApp().isAllWifiOffline()) {
                    ToastUtils.showLong(R.string.group_nodevice0);
                    return;
                }
                Intent intent = new Intent(getActivity(), GroupListActivity.class);
                WiFiGroup group = adapter.getItem(position);
                intent.putExtra("saveID", group.getId());
                intent.putExtra("groupName", group.getGroupName());
                // Request code 3347 is the one onActivityResult checks before refreshing the list,
                // so both edit and add must use it.
                startActivityForResult(intent, 3347);
            }

            @Override
            public void onDeleteClick(View view, int position) {
                // The delete goes through App and is followed by a full redraw rather than a
                // position-based removal.
                App.getApp().deleteWiFiGroup(adapter.getItem(position));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAddClick() {
                if (App.getApp().isAllWifiOffline()) {
                    ToastUtils.showLong(R.string.group_nodevice0);
                    return;
                }
                Intent intent = new Intent(getActivity(), GroupListActivity.class);
                // Unlike edit, no stored group is picked here, so -1 is sent as saveID together
                // with a generated name.
                long id = -1;
                intent.putExtra("saveID", id);
                intent.putExtra("groupName", getDefaultName());
                startActivityForResult(intent, 3347);
            }
        });
    }

    /**
     * 进入群组控制
     */
    public void gotoControl() {
        Log.e(TAG, "gotoControl");
        if(getActivity()!= null) {
            Intent intent = new Intent(getActivity(), treeMainGroupActivity.class);
            intent.putExtra("saveID", mWiFiGroup.getId());
            startActivity(intent);
        }
    }

    /**
     * Returns the first name of the form GroupN, counting from 1, that no stored group uses. With
     * Group1 and Group2 taken and two items, both checks hit, the loop ends with i = 3 and Group3
     * is returned; with no items the loop is skipped and Group1 is returned.
     */
    private String getDefaultName(){
        int i;
        for(i=1; i <= adapter.getItemCount(); i++){
            String group_name = "Group" + i;
            boolean isExist = false;
            for(WiFiGroup group : App.getApp().getWiFiGroupList()){
                if(group_name.equals(group.getGroupName())){
                    isExist = true;
                    break;
                }
            }
            if(!isExist)
                return group_name;
        }
        return "Group"+i;
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        rv_trees = view.findViewById(R.id.rv_trees);
        rv_trees.setLayoutManager(new TopLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_trees.setHasFixedSize(true);
        //设置自定义ItemDecoration
        rv_trees.addItemDecoration(Constant.createDivider0(getActivity()));
        rv_trees.setOnTouchListener(new RecyclerViewOnTouchListener());
        adapter = new wifiGroupAdapter(mContext, App.getApp().getWiFiGroupList());
        rv_trees.setAdapter(adapter);
    }

    /**
     * fragment onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3347 && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK from the group editor launch redraws the list; any other result
            // leaves it untouched.
            adapter.notifyDataSetChanged();
        }
    }
}
