/*
 * Feeds pager pages from a list of PageInfo pairs, each holding a tab title and its fragment.
 * Position i maps straight to list element i for title and fragment, and the list size gives the
 * page count.
 */
package com.xiaomi.mihome.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter{
    private List<PageInfo> mPageInfos= new ArrayList<PageInfo>();
    public FragmentAdapter(FragmentManager fm, List<PageInfo> list) {
        super(fm);

        // The caller's list is kept as is, not copied, so later changes to it change the pages;
        // the empty ArrayList from the field initializer is replaced.
        mPageInfos = list;
    }

    @Override
    public CharSequence getPageTitle(int position)  {
        return mPageInfos.get(position).tabTxt;
    }

    @Override
    public Fragment getItem(int i) {
        return mPageInfos.get(i).tabView;
    }


    @Override
    public int getCount() {
        return mPageInfos.size();
    }

    public static class PageInfo {
        String tabTxt;
        Fragment tabView;
        public PageInfo(String str, Fragment fragment) {
            tabTxt = str;
            tabView = fragment;
        }
    }
}
