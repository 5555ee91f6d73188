/*
 * Shows one lighting theme, loaded by its "name" argument, as an animated tree, and opens
 * EditTreeActivity when the tree is tapped. A runnable posted on a Handler redraws through the
 * app's Gallery while the fragment is visible and the host activity is not paused, and it repeats
 * at the theme's interval. setUserVisibleHint starts or stops that loop and clears the tree when
 * the fragment is hidden. The Gallery display is set again only when its mode differs from the one
 * last applied, or after an edit comes back.
 */
package com.galderio.wifi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galderio.App;
import com.galderio.R;
import com.galderio.wifi.activity.EditTreeActivity;
import com.galderio.wifi.activity.treeMainActivity;
import com.galderio.wifi.data.DataEntity;
import com.galderio.wifi.data.Dot;
import com.galderio.wifi.data.ModeStatus;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.Gallery;
import com.galderio.wifi.utils.UDPReq;
import com.galderio.wifi.utils.treeConstant;
import com.galderio.wifi.widget.SolidTreeView;

import java.util.ArrayList;

public class TreesFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = TreesFragment.class.getSimpleName();

    /**
     * Drives the redraw loop; its callbacks are removed when the fragment is hidden and in
     * onDestroy.
     */
    private final Handler handler = new Handler();
    private SolidTreeView stv1;
    /**
     * Stays -1 until getCurrentModeStatus has logged the mode once, after which it is 1.
     */
    private int solidCnt = -1;
    private DataEntity entity;
    private String themeName;
    private Gallery mGallery;
    /**
     * Last mode index this fragment applied to the gallery; freshFrame compares against it to
     * avoid setting the display again when the mode is unchanged.
     */
    private int cmd = -1;
    private boolean isVisibleToUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cards, null);
        stv1 = (SolidTreeView) view.findViewById(R.id.stv1);
        stv1.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            themeName = bundle.getString("name");
            UDPReq req = UDPReq.getInstance();
            Log.e("LightShowsFragment", "onCreateView queryDataEntity themeName = "+themeName);
            // The theme is looked up by name for the current device; if none is found, entity
            // stays null and the click handler and both frame methods do nothing.
            entity = App.getApp().queryDataEntity(themeName, req.getmDeviceInfo());
            // Base dot positions depend on the device type; with no list the view keeps its
            // current map.
            ArrayList<Dot> list = treeConstant.getBasePointMap(req.getDeviceType());
            if(list != null) {
                stv1.setViewMap(list);
            }
            // Resetting to -1 makes the next getCurrentModeStatus run its one-time log again.
            solidCnt = -1;
            mGallery = App.getApp().getGallery();
            if(entity != null) {
                stv1.clearTree();
                stv1.setTitle(entity.getThemeName());
            }
        }
        return view;
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.stv1 && entity != null) {
            Intent intent = new Intent(getActivity(), EditTreeActivity.class);
            intent.putExtra("name", entity.getThemeName());
            // 3344 is the request code that onActivityResult matches to reload the edited theme.
            startActivityForResult(intent, 3344);
        }
    }
    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Sets only the flag; unlike setUserVisibleHint it neither starts nor stops the redraw loop.
     */
    void setVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if(isVisibleToUser) {
            // Starts the loop; run reschedules itself, so the hidden branch has to remove the
            // callbacks to stop it.
            handler.post(runnable);
        }else {
            if(stv1 != null) {
                stv1.clearTree();
            }
            handler.removeCallbacks(runnable);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if(!isVisibleToUser) {
            stv1.clearTree();
        }
    }
    private void freshFrame() {
        if (this.entity == null) return;
        // Sets the display only when the gallery has no mode yet or its mode index is not the one
        // stored in cmd, for example when something else changed the gallery's mode. Otherwise
        // only the next frame is drawn.
        if(mGallery.getModeStatus() == null || mGallery.getModeStatus().getModeIndex() != cmd) {
            mGallery.setDisplay(getCurrentModeStatus(entity.getCmd()), entity.getColorNumbers());
            cmd = mGallery.getModeStatus().getModeIndex();
        }
        mGallery.freshFrame(stv1);
    }
    void invalidFrame() {
        if(this.entity == null) return;
        mGallery.setDisplay(getCurrentModeStatus(entity.getCmd()), entity.getColorNumbers());
        // Records the applied mode so that the following freshFrame calls only draw frames and do
        // not set the display again.
        cmd = mGallery.getModeStatus().getModeIndex();
        mGallery.freshFrame(stv1);
    }
    // Redraws the tree while visible and reschedules itself at the theme's interval
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(isVisibleToUser) {
                treeMainActivity activity = (treeMainActivity) getActivity();
                // Frames are skipped while the activity is paused, but the loop still reschedules
                // below.
                if (activity != null && !activity.isPause()) {
                    freshFrame();
                }
            }else {
                stv1.clearTree();
            }

            // With no theme or an interval of zero or less, the loop stops after this run; the
            // next setUserVisibleHint(true) starts it again.
            if (entity != null && entity.getIntervals() > 0)
                handler.postDelayed(this, entity.getIntervals());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3344 && resultCode == Activity.RESULT_OK) {
            themeName = data.getStringExtra("name");
            UDPReq req = UDPReq.getInstance();
            Log.e("LightShowsFragment", "onActivityResult queryDataEntity");
            // Reloads the theme by the name the editor returned. invalidFrame always reapplies
            // the display so the edited mode and colors take effect.
            entity = App.getApp().queryDataEntity(themeName, req.getmDeviceInfo());
            if(entity != null) {
                invalidFrame();
                treeMainActivity activity = (treeMainActivity) getActivity();
                if (activity != null) {
                    // Lets the activity refresh its switch state after the theme was reloaded.
                    activity.freshSwitchButton();
                }
            }
        }
    }

    // The mode index is clamped to the available modes; the first call also logs it
    private ModeStatus getCurrentModeStatus(int newCmd) {
        UDPReq req = UDPReq.getInstance();
        ModeStatus[] statuses = req.getmDeviceInfo().getmModeStatus();
        int cmd = newCmd;
        // Modes past the end fall back to mode 0; for example, with 4 statuses a cmd of 6 uses
        // statuses[0].
        if (cmd >= statuses.length) cmd = 0;
        if (-1 == solidCnt) {
            ModeStatus modeStatus = statuses[cmd];
            Log.e("traceSync",TAG + " getCurrentModeStatus: Mode = " + cmd + ",colors = " + EspUtils.printList(modeStatus.getColors()));
            Log.e("traceSync",TAG + " getCurrentModeStatus: Mode = " + cmd + ",chacksum = " + modeStatus.getChecksum());
            solidCnt = 1;
        }
        return statuses[cmd];
    }

}
