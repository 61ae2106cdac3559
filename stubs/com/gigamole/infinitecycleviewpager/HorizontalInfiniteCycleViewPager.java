// Stand-in for the InfiniteCycleViewPager library: a ViewPager whose pages repeat the adapter's pages endlessly in both directions.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Positions seen by the page change listeners and getCurrentItem are virtual ones; getRealItem
 * maps them back to the adapter's pages. getAdapter and setCurrentItem(int) speak in the
 * adapter's own pages, so a TabLayout set up with this pager gets one tab per page.
 */
public class HorizontalInfiniteCycleViewPager extends ViewPager {
    /** How many times the pages repeat; the pager starts in the middle. */
    private static final int CYCLES = 1000;

    private PagerAdapter mRealAdapter;
    private DataSetObserver mRealObserver;

    public HorizontalInfiniteCycleViewPager(Context context) {
        super(context);
    }

    /**
     * The library reads its icvp_ attributes from attrs, such as scroll duration and page scale.
     * They are ignored here, and pages scroll flat without the library's scaling of the side
     * pages.
     */
    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        if (mRealAdapter != null && mRealObserver != null) {
            mRealAdapter.unregisterDataSetObserver(mRealObserver);
        }
        mRealAdapter = adapter;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        final CycleAdapter cycleAdapter = new CycleAdapter(adapter);
        mRealObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                cycleAdapter.notifyDataSetChanged();
            }
        };
        adapter.registerDataSetObserver(mRealObserver);
        super.setAdapter(cycleAdapter);
        super.setCurrentItem(adapter.getCount() * (CYCLES / 2), false);
    }

    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        return mRealAdapter;
    }

    /**
     * The adapter page shown now.
     */
    public int getRealItem() {
        int count = mRealAdapter != null ? mRealAdapter.getCount() : 0;
        return count > 0 ? getCurrentItem() % count : 0;
    }

    /**
     * An item below the adapter's count is an adapter page, reached within the current cycle;
     * a larger one is a virtual position (ViewPager's own accessibility paging).
     */
    @Override
    public void setCurrentItem(int item) {
        int count = mRealAdapter != null ? mRealAdapter.getCount() : 0;
        super.setCurrentItem(item < count ? getCurrentItem() - getRealItem() + item : item);
    }

    private static class CycleAdapter extends PagerAdapter {
        private final PagerAdapter mReal;

        CycleAdapter(PagerAdapter real) {
            mReal = real;
        }

        private int real(int position) {
            int count = mReal.getCount();
            return count > 0 ? position % count : position;
        }

        @Override
        public int getCount() {
            return mReal.getCount() * CYCLES;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return mReal.instantiateItem(container, real(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mReal.destroyItem(container, real(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return mReal.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return mReal.getItemPosition(object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            mReal.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mReal.setPrimaryItem(container, real(position), object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            mReal.finishUpdate(container);
        }
    }
}
