/*
 * Shows one group's animated tree in a SolidTreeView and opens an editor for the group when the
 * view is tapped. onCreateView reads the "name" argument, then loads the base point map and the
 * group's DataEntity for the host activity's device type, and takes the Gallery from App. A
 * Runnable on the fragment's Handler draws one frame through the Gallery while the fragment is
 * visible and reposts itself every entity.getIntervals() milliseconds; setUserVisibleHint starts
 * and stops that loop. When the editor returns under request code 3344, the entity is reloaded and
 * a frame is drawn at once. Every lookup casts the host activity to treeMainGroupActivity.
 */
package com.galderio.wifi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galderio.App;
import com.galderio.R;
import com.galderio.wifi.activity.EditGroupTreeActivity;
import com.galderio.wifi.activity.treeMainGroupActivity;
import com.galderio.wifi.data.DataEntity;
import com.galderio.wifi.data.Dot;
import com.galderio.wifi.data.ModeStatus;
import com.galderio.wifi.utils.Gallery;
import com.galderio.wifi.utils.treeConstant;
import com.galderio.wifi.widget.SolidTreeView;

import java.util.ArrayList;

public class TreesGroupFragment extends Fragment implements
        View.OnClickListener {

    private final static String TAG = TreesGroupFragment.class.getSimpleName();

    private DataEntity entity;
    private Gallery mGallery;
    private SolidTreeView stv1;
    private final Handler handler = new Handler();
    private String themeName ;
    /**
     * Mode index last applied to the Gallery. onActivityResult resets it to -1 so the next
     * freshFrame applies the mode again.
     */
    private int cmd = -1;
    /**
     * Written by setUserVisibleHint and setVisibleToUser. The runnable draws only while it is
     * true, and onResume clears the view while it is false.
     */
    private boolean isVisibleToUser = false;

    /**
     * With an interval of 40 the tree is redrawn every 40 ms. With an interval of zero or less it
     * runs once for each post and stops.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // When the fragment is hidden through setVisibleToUser(false), the loop keeps running
            // and clears the view on each tick, because only setUserVisibleHint removes the
            // callbacks.
            if (isVisibleToUser && entity != null) {
                freshFrame();
            } else {
                // 不可见时清除 stv1 的显示
                stv1.clearTree();
            }
            // The loop stops while entity is null. It is set in onCreateView and
            // replaced in onActivityResult.
            if (entity != null && entity.getIntervals() > 0) {
                handler.postDelayed(this, entity.getIntervals());
            }
        }
    };

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cards, null);

        stv1 = view.findViewById(R.id.stv1);
        stv1.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            themeName = bundle.getString("name");
            Log.e(TAG, "onCreateView queryGroupDataEntity");
            treeMainGroupActivity mainActivity = (treeMainGroupActivity) getActivity();
            // Falls back to device type 1 when the fragment has no host activity.
            int deviceType = 1;
            if(mainActivity != null){
                deviceType = mainActivity.getDeviceType();
            }
            ArrayList<Dot> points = treeConstant.getBasePointMap(deviceType);
            if (points != null) {
                stv1.setViewMap(points);
            }
            // The entity may be null. In that case the loop never reschedules and a tap does
            // nothing.
            entity = App.getApp().queryGroupDataEntity(themeName, deviceType);
            mGallery = App.getApp().getGallery();
            if (entity != null) {
                stv1.clearTree();
                stv1.setTitle(entity.getThemeName());
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stv1: {
                if (entity == null) {
                    break;
                }
                Intent intent = new Intent(getActivity(), EditGroupTreeActivity.class);
                intent.putExtra("name", entity.getThemeName());
                treeMainGroupActivity mainActivity = (treeMainGroupActivity) getActivity();
                if(mainActivity != null) {
                    intent.putExtra("saveID", mainActivity.getGroupID());
                    intent.putExtra("title", mainActivity.getLightShowFragmentTitle());
                }
                // The request code 3344 must match the check in onActivityResult, or the edited
                // group is never reloaded.
                startActivityForResult(intent, 3344);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending frames so the runnable does not touch the view after the fragment is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Changes only the flag. It neither starts nor stops the redraw loop.
     */
    void setVisibleToUser(boolean isVisible){
        isVisibleToUser = isVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // Runs on the next message. From then on the runnable reschedules itself.
            handler.post(runnable);
        } else {
            // The view can still be null here, since this hint can arrive before onCreateView.
            if(stv1 != null) {
                stv1.clearTree();
            }
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isVisibleToUser) {
            stv1.clearTree();
        }
    }

    /**
     * Applies the mode only when the Gallery has no mode status or its index differs from cmd, so
     * later ticks only advance a frame. Example: after onActivityResult sets cmd to -1, the status
     * for entity.getCmd() is fetched, shown with the entity's color numbers, and cmd takes the
     * Gallery's new index.
     */
    private void freshFrame() {
        if(mGallery.getModeStatus() == null || mGallery.getModeStatus().getModeIndex() != cmd) {
            ModeStatus modeStatus = getCurrentModeStatus(entity.getCmd());
            if (modeStatus != null) {
                mGallery.setDisplay(modeStatus, entity.getColorNumbers());
                cmd = mGallery.getModeStatus().getModeIndex();
            }
        }
        mGallery.freshFrame(stv1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Any return that carries data reloads the entity under the
        // returned "name".
        if(requestCode == 3344 && data != null){
            themeName = data.getStringExtra("name");
            Log.e(TAG, "onActivityResult queryGroupDataEntity");
            treeMainGroupActivity mainActivity = (treeMainGroupActivity) getActivity();
            if(mainActivity != null){
                this.entity = App.getApp().queryGroupDataEntity(themeName, mainActivity.getDeviceType());
                if(this.entity != null) {
                    cmd = -1;
                    freshFrame();
                    // Lets the host refresh its switch button after the group changes.
                    mainActivity.freshSwitchButton();
                }
            }
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private ModeStatus getCurrentModeStatus(int deviceCmd) {
        @SuppressLint("UseRequireInsteadOfGet")
        treeMainGroupActivity mainActivity = (treeMainGroupActivity) getActivity();
        ModeStatus modeStatus = null;
        if(mainActivity != null){
            modeStatus = mainActivity.getModeStatus(deviceCmd);
        }
        return modeStatus;
    }
}
