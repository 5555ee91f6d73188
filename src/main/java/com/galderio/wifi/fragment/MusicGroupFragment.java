/*
 * Shows the music guide image, scaled to the screen width, and a music switch for a
 * treeMainGroupActivity host, which receives switch changes through createMusicSwitchTask.
 * onResume reads the firmware version and music state from UDPReq's device info. It hides the
 * switch when EspUtils.compareVersions1 rejects the version against 0.3.4, and otherwise sets the
 * switch while mUpdatingSwitch is true, so the listener sends nothing.
 */
package com.galderio.wifi.fragment;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.galderio.R;
import com.galderio.widget.SwitchButton;
import com.galderio.wifi.activity.treeMainGroupActivity;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.UDPReq;

import java.math.BigDecimal;

public class MusicGroupFragment extends Fragment {

    private static final String ARG_SHOW_TEXT = "text";
    private treeMainGroupActivity mTreeMainGroupActivity;
    private RelativeLayout ll_switcher;
    private SwitchButton sb_switcher;
    /**
     * Set only around the programmatic setChecked in onResume, so the listener can tell
     * device-driven updates from user taps.
     */
    private boolean mUpdatingSwitch;

    public MusicGroupFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( mTreeMainGroupActivity != null )
            mTreeMainGroupActivity.setActivityTitle(getString(R.string.tab_music));

        // The music switch is only supported from firmware 0.3.4 on
        UDPReq udpReq1 = UDPReq.getInstance();
        if (!EspUtils.compareVersions1(udpReq1.getmDeviceInfo().getVersion(), "0.3.4")) {
            ll_switcher.setVisibility(View.GONE);
        } else {
            ll_switcher.setVisibility(View.VISIBLE);
            mUpdatingSwitch = true;
            sb_switcher.setChecked(udpReq1.getmDeviceInfo().isOpenMusic());
            mUpdatingSwitch = false;
        }
    }


    public static MusicGroupFragment newInstance(String text) {
        MusicGroupFragment fragment = new MusicGroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_music, container, false);

        mTreeMainGroupActivity = (treeMainGroupActivity) getActivity();
        // With no activity attached the fragment has no view, and the switch fields stay null.
        if ( mTreeMainGroupActivity == null )
            return null;

        SubsamplingScaleImageView imageView = view.findViewById(R.id.imageView);
        // The starting scale comes from calDisplayScale, anchored at the image's top-left, with
        // the minimum scale fixed at 1.0 below.
        imageView.setImage(
                ImageSource.resource(R.mipmap.music_guide),
                new ImageViewState(calDisplayScale(getActivity()), new PointF(0, 0), 0)
        );

        //图片缩放模式
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);

        //图片最小缩放比例
        imageView.setMinScale(1.0f);

        ll_switcher = view.findViewById(R.id.ll_switcher);
        sb_switcher = view.findViewById(R.id.sb_switcher);
        sb_switcher.setOnCheckedChangeListener((a,b)->{
            if (mUpdatingSwitch)
                return;
            // After showing the progress dialog with 6000 as its time argument, the activity is
            // handed 1 for on or 0 for off.
            mTreeMainGroupActivity.showProgress(R.string.loading_dialog_text1,6000);
            mTreeMainGroupActivity.createMusicSwitchTask(b ? 1 : 0);
        });

        return view;
    }


    /**
     * Screen width divided by 1080, rounded half-down to two decimals; for example, 1440 px gives
     * 1.3333, kept as 1.33.
     */
    private float calDisplayScale(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double scale = (double)dm.widthPixels/(double)1080;
        BigDecimal b = new BigDecimal(scale);

        float f1 = b.setScale(2, BigDecimal.ROUND_HALF_DOWN).floatValue();

        return f1;
    }
}
