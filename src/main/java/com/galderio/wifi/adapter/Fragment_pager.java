/*
 * A FragmentPagerAdapter over a list of TreesFragment that can be replaced. getItemPosition
 * reports where a page now sits in the list, or POSITION_NONE, so that after setList the ViewPager
 * drops pages that are no longer present. clear removes from the FragmentManager the fragments
 * that the base adapter stored under its own tags, and commits at once.
 */
package com.galderio.wifi.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.galderio.wifi.fragment.TreesFragment;

import java.util.List;

public class Fragment_pager extends FragmentPagerAdapter {

    private List<TreesFragment> list;

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;

    public Fragment_pager(FragmentManager fm, List<TreesFragment> list) {
        super(fm);
        mFragmentManager = fm;
        this.list = list;
    }

    /**
     * Keeps the new list by reference; notifyDataSetChanged makes the ViewPager call
     * getItemPosition for every page it holds.
     */
    public void setList(List<TreesFragment> data) {
        list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    /**
     * Matches with equals against the current list; POSITION_NONE tells the ViewPager to destroy
     * that page.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof TreesFragment) {
            TreesFragment fragment = (TreesFragment) object;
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
     * Rebuilds each tag from the container id and getItemId, which defaults to the position, for
     * positions 0 to list.size() - 1 of the current list. Fragments stored under positions beyond
     * the current list are therefore not found.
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
        // Runs the removal synchronously and does not throw if the state has already been saved;
        // the transaction field is reset so the next call starts a new one.
        mCurTransaction.commitNowAllowingStateLoss();
        mCurTransaction = null;
    }

    /**
     * Must match the tag format that FragmentPagerAdapter uses, or findFragmentByTag will find
     * nothing.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
