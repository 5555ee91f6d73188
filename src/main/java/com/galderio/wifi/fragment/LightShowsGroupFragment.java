/*
 * Hosts a ViewPager of TreesGroupFragment pages, one for each group data entity that
 * App.queryAllGroupDataEntity returns for the activity's device type, and keeps the pager in step
 * with the activity's current mode. On the first onCreateView it builds the page list, the adapter
 * and the scaling page transformer, moves to the page whose command equals the masked current
 * mode, and only then attaches the page listener. Turning a page later looks up the entity at that
 * position and tells the activity to switch to its command. The host must be a
 * treeMainGroupActivity, since every activity access casts to it.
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
import com.galderio.wifi.activity.treeMainGroupActivity;
import com.galderio.wifi.adapter.GroupFragment_pager;
import com.galderio.wifi.data.DataEntity;

import java.util.ArrayList;
import java.util.List;

public class LightShowsGroupFragment extends Fragment {

    private static final String ARG_SHOW_TEXT = "text";
    private static final float MAX_SCALE = 1.2f;
    private static final float MIN_SCALE = 1.0f;
    /**
     * One page fragment per group entity, in query order, so a pager position indexes both this
     * list and a fresh query.
     */
    private List<TreesGroupFragment> fragmentList;
    private ViewPager pager;
    /**
     * Root view cached across onCreateView calls, so the pager and its pages are built once per
     * fragment instance.
     */
    private View view;
    private static final String TAG = LightShowsGroupFragment.class.getSimpleName();

    public LightShowsGroupFragment() {
    }


    @Override
    public void onResume() {
        super.onResume();
        treeMainGroupActivity a = (treeMainGroupActivity) getActivity();
        if ( a != null )
            a.setActivityTitle(a.getLightShowFragmentTitle());
    }


    public static LightShowsGroupFragment newInstance(String text) {
        LightShowsGroupFragment fragment = new LightShowsGroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs only on the first call; init_listener comes after initViewPager so the
        // initial setCurrentItem there does not fire onPageSelected and resend the mode.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_lightshows, null);
            init_view();
            initViewPager();
            init_listener();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void init_view() {
        pager = (ViewPager) view.findViewById(R.id.pager);

    }
    private void init_listener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("traceGroup", "onPageSelected position = " + position);
                treeMainGroupActivity m = (treeMainGroupActivity) getActivity();
                if ( m == null )
                    return;

                // The position indexes a new query directly, which relies on the query returning
                // the same entities in the same order as when setFragments built the pages.
                List<DataEntity> dataEntityList = App.getApp().queryAllGroupDataEntity(m.getDeviceType());
                DataEntity b = dataEntityList.get(position);
                m.setCurrentMode(b.getCmd());
                m.gotoCurrentMode(b.getCmd());
                Log.e("traceGroup", "gotoCurrentMode b.getCmd() = " + b.getCmd());

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Forwards visibility to whichever page is showing; does nothing until init_view has found the
     * pager.
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        if ( pager != null ) {
            int num = pager.getCurrentItem();
            fragmentList.get(num).setVisibleToUser(isVisibleToUser);
        }
    }

    private void initViewPager() {


        setFragments();

        treeMainGroupActivity m = (treeMainGroupActivity) getActivity();
        if ( m == null )
            return;

        // Touches on lay_main are handed to the pager, so swipes outside the pager's own bounds
        // still turn pages.
        view.findViewById(R.id.lay_main).setOnTouchListener((a,b)->{
            return pager.dispatchTouchEvent(b);
        });
        pager.setAdapter(new GroupFragment_pager(m.getSupportFragmentManager(), fragmentList));
        pager.setOffscreenPageLimit(1);
        pager.setPageMargin(20);
        pager.setClipChildren(false);

        // Enlarge the centered page and pull neighbouring pages slightly toward it
        pager.setPageTransformer(true, (pager2, position)->{
            // Example: position 0 gives 1.0 + 1 × 0.2 = 1.2; position 0.5 gives 1.1 with a 2.2 px
            // shift toward the centre; ±1 gives 1.0; pages further out are reset to normal size.
            if(position >= -1 && position <= 1) {
                float scaleFactor = MIN_SCALE + (1 - Math.abs(position))*(MAX_SCALE - MIN_SCALE);
                pager2.setScaleX(scaleFactor);
                if (position > 0) {
                    pager2.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    pager2.setTranslationX(scaleFactor * 2);
                }
                pager2.setScaleY(scaleFactor);
            }else {
                pager2.setScaleX(1f);
                pager2.setScaleY(1f);
            }
        });


        int mode = m.getCurrentMode();
        Log.e("traceGroup", "initViewPager mode = " + mode);
        // Only the low five bits pick a page, e.g. 37 (0x25) & 0x1F = 5; the full mode is stored
        // on the activity while the masked value is sent.
        int standardModeIndex = (mode & 0x1F);
        setCurrentItem(standardModeIndex);
        m.setCurrentMode(mode);
        m.gotoCurrentMode(standardModeIndex);

    }

    /**
     * Moves the pager to the first entity whose command equals the index; if that page is already
     * current the scan goes on, and if nothing matches the pager stays put.
     */
    private void setCurrentItem(int standardModeIndex) {
        Log.i("traceColor","setCurrentItem standardModeIndex = " + standardModeIndex);
        treeMainGroupActivity m = (treeMainGroupActivity) getActivity();
        if ( m == null )
            return;

        List<DataEntity> dataEntityList = App.getApp().queryAllGroupDataEntity(m.getDeviceType());
        for (int i = 0; i < dataEntityList.size(); i++) {
            if ( standardModeIndex == dataEntityList.get(i).getCmd() ) {
                Log.i("traceColor","setCurrentItem i = " + i);
                if ( pager != null ) {
                    int currentIndex = pager.getCurrentItem();
                    Log.i("traceColor","setCurrentItem currentIndex = " + currentIndex);

                    if ( i != currentIndex ) {
                        pager.setCurrentItem(i);
                        return;
                    }
                } else {
                    Log.e("traceColor","pager = null");
                }
            }
        }
    }

    private void setFragments(){
        Log.e(TAG,"setFragments queryAllGroupDataEntity");
        treeMainGroupActivity m = (treeMainGroupActivity) getActivity();
        if ( m == null )
            return;

        List<DataEntity> dataEntityList = App.getApp().queryAllGroupDataEntity(m.getDeviceType());
        fragmentList = new ArrayList<>();
        for (int i = 0; i < dataEntityList.size(); i++) {
            TreesGroupFragment f1 = createTreesFragment(dataEntityList.get(i).getThemeName());
            fragmentList.add(f1);
        }
    }

    /**
     * Each page gets its entity's theme name under the "name" argument key.
     */
    private TreesGroupFragment createTreesFragment(String name){
        TreesGroupFragment f1 = new TreesGroupFragment();
        Bundle b1 = new Bundle();
        b1.putString("name", name);
        f1.setArguments(b1);
        return f1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
