/*
 * Backs a ViewPager with a list of PageInfo entries, each pairing a tab title with a ready-made
 * fragment. getItem, getCount and getPageTitle all read that one list by position.
 */
package com.xiaomi.mihomemanager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class MjDeviceCategoryAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list is kept as is, so its size sets the page count and every position must
     * stay within it.
     */
    private List<PageInfo> mPageInfos;

    public MjDeviceCategoryAdapter(FragmentManager fm, List<PageInfo> pageInfos) {
        super(fm);
        mPageInfos = pageInfos;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored fragment instead of creating a new one.
        return mPageInfos.get(position).tabFragment;
    }

    @Override
    public int getCount() {
        return mPageInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageInfos.get(position).tabTxt;
    }

    /**
     * Holds one tab's label together with the fragment shown for it.
     */
    public static class PageInfo {

        public String tabTxt;
        public Fragment tabFragment;

        public PageInfo(String tabTxt, Fragment tabFragment) {
            this.tabTxt = tabTxt;
            this.tabFragment = tabFragment;
        }
    }
}
