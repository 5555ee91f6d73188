/*
 * The same paging scheme as Fragment_pager, for TreesGroupFragment pages. Pages are served from a
 * list that can be replaced. Pages missing from a new list get POSITION_NONE, so the ViewPager
 * destroys them. clear looks up the fragments the base adapter has added under its tags and
 * removes them at once.
 */
package com.galderio.wifi.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.galderio.wifi.fragment.TreesGroupFragment;

import java.util.List;

public class GroupFragment_pager extends FragmentPagerAdapter {

    private List<TreesGroupFragment> list;

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;

    public GroupFragment_pager(FragmentManager fm, List<TreesGroupFragment> list) {
        super(fm);
        mFragmentManager = fm;
        this.list = list;
    }

    /**
     * The list is kept by reference, not copied; the data-set change makes the ViewPager ask
     * getItemPosition about each page.
     */
    public void setList(List<TreesGroupFragment> data) {
        list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    /**
     * The position of the page in the current list as found by equals, or POSITION_NONE, which
     * removes the page from the pager.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof TreesGroupFragment) {
            TreesGroupFragment fragment = (TreesGroupFragment) object;
            for (int i = 0; i < list.size(); i++) {
                if (fragment.equals(list.get(i))) {
                    return i;
                }
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * Tags are built from the container id and getItemId, which is the position unless overridden,
     * for each index of the current list only.
     */
    public void clear(ViewGroup container) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        for (int i = 0; i < list.size(); i++) {
            final long itemId = getItemId(i);
            String name = makeFragmentName(container.getId(), itemId);
            Fragment fragment = mFragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                mCurTransaction.remove(fragment);
            }
        }
        // commitNowAllowingStateLoss applies the removals before returning, even after state
        // saving; clearing the field makes the next call begin a fresh transaction.
        mCurTransaction.commitNowAllowingStateLoss();
        mCurTransaction = null;
    }

    /**
     * Reproduces FragmentPagerAdapter's tag format; any difference would stop clear from finding
     * the fragments.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
