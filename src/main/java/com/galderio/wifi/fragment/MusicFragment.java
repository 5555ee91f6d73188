/*
 * Shows the music guide image, scaled to the screen width, and a switch that turns the device's
 * music feature on or off through UDPReq. onResume hides the switch when EspUtils.compareVersions1
 * rejects the firmware version against 0.3.4, and otherwise sets it from the device info. The
 * mSyncingSwitch flag keeps that update from sending a command back. The host must be a
 * treeMainActivity, used for the title and the progress dialog.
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
import com.galderio.wifi.activity.treeMainActivity;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.UDPReq;

import java.math.BigDecimal;

public class MusicFragment extends Fragment {

    private static final String ARG_SHOW_TEXT = "text";
    private treeMainActivity mTreeMainActivity;
    protected UDPReq udpReq;
    protected RelativeLayout ll_switcher;
    protected SwitchButton sb_switcher;
    /**
     * True only while onResume copies the device state into the switch, so the change listener
     * ignores that update.
     */
    private boolean mSyncingSwitch;

    public MusicFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( mTreeMainActivity != null )
            mTreeMainActivity.setActivityTitle(getString(R.string.music));

        // The music switch is only supported from firmware 0.3.4 on
        UDPReq udpReq1 = UDPReq.getInstance();
        if (!EspUtils.compareVersions1(udpReq1.getmDeviceInfo().getVersion(), "0.3.4")) {
            ll_switcher.setVisibility(View.GONE);
        } else {
            ll_switcher.setVisibility(View.VISIBLE);
            mSyncingSwitch = true;
            sb_switcher.setChecked(udpReq1.getmDeviceInfo().isOpenMusic());
            mSyncingSwitch = false;
        }
    }


    public static MusicFragment newInstance(String text) {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.fragment_music, container, false);

        // Without an attached activity no view is returned, and the switch fields stay unset.
        mTreeMainActivity = (treeMainActivity) getActivity();
        if ( mTreeMainActivity == null )
            return null;

        udpReq = UDPReq.getInstance();

        SubsamplingScaleImageView imageView = view.findViewById(R.id.imageView);
        // The starting scale comes from calDisplayScale, with the image's top-left corner at the
        // view origin; the minimum scale is held at 1.0 below.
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
            if ( mSyncingSwitch )
                return;
            // Shows the progress dialog with 6000 as its time argument, then sends 1 for on or 0
            // for off along with the current device info.
            mTreeMainActivity.showProgress(R.string.loading_dialog_text1,6000);
            if ( b ) {
                udpReq.treeSetMusicSwitch(1,udpReq.getmDeviceInfo());

            } else {
                udpReq.treeSetMusicSwitch(0,udpReq.getmDeviceInfo());
            }
        });

        return view;
    }


    /**
     * Screen width in pixels divided by 1080, rounded half-down to two decimals; a 720 px screen
     * gives 0.6667, kept as 0.67, and a 1080 px screen gives 1.0.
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
