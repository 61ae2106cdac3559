/*
 * Builds a tabbed pager of product pictures from the service's details JSON. addTabView parses the
 * JSON into an insertion-ordered map. Each key becomes a tab title, and each value, a
 * comma-separated URL string, becomes a ModelFragment page. The pages go to FragmentAdapter under
 * the child fragment manager, and the tab strip follows the pager. mPageInfos outlives the view,
 * so onDestroyView empties it.
 */
package com.xiaomi.mihome.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.xiaomi.mihome.adapter.FragmentAdapter;
import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihome.widget.PagerSlidingTabStrip;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.utils.MiShowLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductFragment extends Fragment {
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTopTabLayout;
    private ImageView mToTopBtn;
    private FragmentAdapter mFragmentAdapter;
    private List<FragmentAdapter.PageInfo> mPageInfos = new ArrayList<FragmentAdapter.PageInfo>();

    public static ProductFragment newInstance() {
        ProductFragment fragment = new ProductFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_fragment, container, false);
        mTopTabLayout = (PagerSlidingTabStrip)view.findViewById(R.id.product_top_tab);
        mViewPager = (ViewPager)view.findViewById(R.id.product_viewpager);
        addTabView();

        return view;
    }

    private void addTabView() {
        if (!TextUtils.isEmpty(MiHomeManagerService.sInfo.details)) {
            // LinkedHashMap keeps the JSON key order, so {"A":"x.jpg,y.jpg","B":"z.jpg"} gives tab
            // A with two pictures, then tab B with one.
            LinkedHashMap<String, String> mapList = JSON.parseObject(MiHomeManagerService.sInfo.details, new TypeReference<LinkedHashMap>(){});
            for (Map.Entry<String, String> entry : mapList.entrySet()) {
                ModelFragment fragment = ModelFragment.newInstance(entry.getValue());
                mPageInfos.add(new FragmentAdapter.PageInfo(entry.getKey(), fragment));
            }
            MiShowLog.d("ProductFragment", "MiHomeManagerService.sInfo.details = " + MiHomeManagerService.sInfo.details);
            MiShowLog.d("ProductFragment", "mPageInfos.size = " + mPageInfos.size());
            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mPageInfos);
            mViewPager.setAdapter(mFragmentAdapter);
            mViewPager.setCurrentItem(0);
            // Keeps one page on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(1);
            mTopTabLayout.setViewPager(mViewPager);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is a field that survives when only the view is destroyed; clearing it stops the
        // next onCreateView from appending a second copy of every page.
        if (mPageInfos != null && mPageInfos.size() > 0)
            mPageInfos.clear();
    }
}
