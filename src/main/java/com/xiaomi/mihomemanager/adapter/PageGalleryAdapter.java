/*
 * Pages a fixed list of prebuilt views in a ViewPager. The view for a position is added when the
 * pager asks for it and removed when the pager discards it. The view itself serves as the page
 * key, so isViewFromObject is a reference comparison.
 */
package com.xiaomi.mihomemanager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PageGalleryAdapter extends PagerAdapter {
    private static final String TAG = "PageGalleryAdapter";
    private List<View> views;
    private int size;

    public PageGalleryAdapter(List<View> views) {
        this.views = views;
        // The count is fixed here, so later changes to the list are not reflected in getCount.
        size = views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewpager, int position) {
        // A view can have only one parent, so destroyItem must have removed it before the pager
        // instantiates the same position again.
        viewpager.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public int getCount() {
        int count = size;
        if (size < 0) {
            count = 0;
        }
        return count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
