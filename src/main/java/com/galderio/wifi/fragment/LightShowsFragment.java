/*
 * Hosts a ViewPager of TreesFragment pages, one per DataEntity that App.queryAllDataEntity returns
 * for the current device, with the entity's theme name as the page argument. The list is queried
 * again on each use, and page index i is matched to list entry i, so the pages and the query must
 * keep the same order. Swiping to a page sends that entry's cmd to the activity through
 * gotoCurrentMode. setCurrentItem moves the pager to match a cmd without sending it back, and uses
 * isSendSyncCmd to mark that one page change.
 */
package com.galderio.wifi.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galderio.App;
import com.galderio.R;
import com.galderio.wifi.activity.treeMainActivity;
import com.galderio.wifi.adapter.Fragment_pager;
import com.galderio.wifi.data.DataEntity;
import com.galderio.wifi.utils.UDPReq;

import java.util.ArrayList;
import java.util.List;

public class LightShowsFragment extends Fragment {

    private UDPReq udpReq;
    private View view;
    private ViewPager pager;
    private List<TreesFragment> fragmentList;
    private static final float MAX_SCALE = 1.2f;
    private static final float MIN_SCALE = 1.0f;
    private Fragment_pager pagerAdapter;
    /**
     * setCurrentItem clears this just before it changes page, so the onPageSelected that follows
     * skips gotoCurrentMode; onPageSelected then sets it true again.
     */
    private boolean isSendSyncCmd = true;
    private static final String TAG = LightShowsFragment.class.getSimpleName();

    /**
     * Returns a new instance of this fragment with the given text argument.
     */
    private static final String ARG_SHOW_TEXT = "text";

    public static LightShowsFragment newInstance(String text) {
        LightShowsFragment fragment = new LightShowsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        treeMainActivity mainatc = (treeMainActivity) getActivity();
        if(mainatc != null) {
            mainatc.setActivityTitle(udpReq.getDevice_name());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated; on reuse it is detached from its
        // old parent so the container can add it again.
        if(view == null) {
            /* ** 实例化视图对象 ** */
            view = inflater.inflate(R.layout.fragment_lightshows, null);
            init_view();
            initViewPager();
            init_listener();
        }
        udpReq = UDPReq.getInstance();

        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null){
            parent.removeView(view);
        }
        return view;
    }

    private void init_view(){
        pager = view.findViewById(R.id.pager);
    }

    private void init_listener(){
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("LightShowsFragment", "onPageSelected position = " + position);
                Log.e("LightShowsFragment", "onPageSelected queryAllDataEntity");
                List<DataEntity> list = App.getApp().queryAllDataEntity(udpReq.getmDeviceInfo());
                treeMainActivity mainatc = (treeMainActivity) getActivity();
                if(mainatc != null && isSendSyncCmd) {
                    // position is used as an index into the freshly queried list, which relies on
                    // the pages being built in query order.
                    DataEntity b = list.get(position);
                    mainatc.gotoCurrentMode(b.getCmd());
                    Log.e("LightShowsFragment", "gotoCurrentMode b.getCmd() = " + b.getCmd());
                }
                if(!isSendSyncCmd){
                    isSendSyncCmd = true;
                }

                // Every page selection, whether swiped or set in code, closes the progress
                // indicator after its delay.
                closeProgress();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Forwards visibility only to the page now shown; the other pages are not told.
     */
    public void setVisibleToUser(boolean isVisibleToUser){
        if(pager != null) {
            int idx = pager.getCurrentItem();
            fragmentList.get(idx).setVisibleToUser(isVisibleToUser);
        }
    }

    /**
     * Rebuilds the pages from a new query and attaches the adapter again, so the pager drops the
     * old fragments and shows the current entity list.
     */
    public void resetViewPager(){
        pagerAdapter.clear(pager);
        setFragments();

        pagerAdapter.setList(fragmentList);
        pager.setAdapter(pagerAdapter);
    }

    private void initViewPager() {
        setFragments();
        /* ** 实例化ViewPager ** */
        treeMainActivity mainatc = (treeMainActivity) getActivity();
        if (mainatc != null) {
            // Touches on lay_main are passed to the pager's dispatchTouchEvent, so swipes there
            // also turn pages.
            view.findViewById(R.id.lay_main).setOnTouchListener((v, event) -> pager.dispatchTouchEvent(event));

            pagerAdapter = new Fragment_pager(mainatc.getSupportFragmentManager(), fragmentList);
            pager.setAdapter(pagerAdapter);
            pager.setOffscreenPageLimit(1);
            pager.setPageMargin(20);
            pager.setClipChildren(false);
            pager.setPageTransformer(true, (view, position) -> {
                // Pages within one position of the center scale between 1.0 and 1.2. At position
                // 0.5 the factor is 1.0 + 0.5 × 0.2 = 1.1 and the page shifts 2.2 px toward the
                // center, and pages farther out are reset to 1.0.
                if (position >= -1 && position <= 1) {
                    float scaleFactor = (float) (MIN_SCALE + (1 - Math.abs(position))
                            * (MAX_SCALE - MIN_SCALE));
                    view.setScaleX(scaleFactor);
                    if (position > 0) {
                        view.setTranslationX(-scaleFactor * 2);
                    } else if (position < 0) {
                        view.setTranslationX(scaleFactor * 2);
                    }
                    view.setScaleY(scaleFactor);
                } else {
                    view.setScaleX(MIN_SCALE);
                    view.setScaleY(MIN_SCALE);
                }
            });
        }

    }

    /**
     * Finds the entry whose cmd matches. If it sits on another page, the pager moves there and
     * closing the progress is left to onPageSelected. If it is the current page, that page's
     * invalidFrame runs instead, and with no match only the progress is closed.
     */
    public void setCurrentItem(int cmd){

        Log.e(TAG, "setCurrentItem queryAllDataEntity");
        List<DataEntity> list = App.getApp().queryAllDataEntity(udpReq.getmDeviceInfo());
        for(int i=0; i<list.size(); i++){
            if(cmd == list.get(i).getCmd()){
                if(pager != null) {
                    int idx = pager.getCurrentItem();
                    if(i != idx) {
                        isSendSyncCmd = false;
                        pager.setCurrentItem(i);
                        return;
                    }else{
                        fragmentList.get(idx).invalidFrame();
                    }
                }
            }
        }
        Log.d("LightShowsFragment", "closeProgress");
        closeProgress();
    }

    public void closeProgress(){
        treeMainActivity mainatc = (treeMainActivity) getActivity();
        if(mainatc != null) {
            // Closes the activity's progress indicator after 500 ms.
            mainatc.closeProgressDelay(500L);
        }
    }

    /**
     * Builds one page per entity in query order, which is the order onPageSelected and
     * setCurrentItem rely on.
     */
    private void setFragments() {
        udpReq = UDPReq.getInstance();
        Log.e(TAG, "setFragments queryAllDataEntity");
        List<DataEntity> list = App.getApp().queryAllDataEntity(udpReq.getmDeviceInfo());

        fragmentList = new ArrayList<>();
        for(int i=0; i<list.size(); i++) {
            fragmentList.add(createTreesFragment(list.get(i).getThemeName()));
        }
    }
    private TreesFragment createTreesFragment(String name){
        TreesFragment fragment=new TreesFragment();
        Bundle bundle=new Bundle();
        bundle.putString("name",name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
