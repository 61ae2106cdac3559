/*
 * Keeps one queue of detached page views per view type: destroyItem removes a page from the pager
 * and queues it under its type, and instantiateItem takes the oldest queued view of the needed
 * type and passes it to getView to be filled again. The object the pager tracks for a page is the
 * view itself.
 */
package com.xiaomi.mihomemanager.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayDeque;

/**
 * A PagerAdapter that builds pages like a list adapter: getView gets a page of the same view type
 * that the pager has let go of, to fill again, or null. getItemViewType must return a value from
 * 0 to getViewTypeCount() - 1, or AdapterView.ITEM_VIEW_TYPE_IGNORE for a page that is not reused.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /** Pages let go of, by view type. */
    private ArrayDeque<View>[] mScrapViews;

    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getItemViewType(position);
        View convertView = null;
        if (type != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            // The queues are built on first use from getViewTypeCount, so that count must not
            // change once pages exist; poll gives null when none of this type is queued.
            convertView = scrapViews()[type].poll();
        }
        View view = getView(position, convertView, container);
        // A subclass may give no view for a page it can't show; the page then stays empty.
        if (view != null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The type is worked out again from the position, so it must equal the type the page was
        // built with, or the view is queued under the wrong type.
        int type = getItemViewType(position);
        if (type != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            scrapViews()[type].add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressWarnings("unchecked")
    private ArrayDeque<View>[] scrapViews() {
        if (mScrapViews == null) {
            mScrapViews = new ArrayDeque[getViewTypeCount()];
            for (int i = 0; i < mScrapViews.length; i++) {
                mScrapViews[i] = new ArrayDeque<>();
            }
        }
        return mScrapViews;
    }
}
