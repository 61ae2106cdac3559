/*
 * Wraps a ViewPager2 and keeps an optional IndicatorView in step with it. A callback registered in
 * the constructor moves the dot on each page selection, and an observer on the current adapter
 * recounts the dots when data changes. Auto-play is a self-reposting runnable on this view; it
 * runs only while attached, and setAutoPlay restarts it from a full interval. The caller's page
 * listener is kept apart from the internal one, so replacing it never unhooks the indicator.
 */
package com.xiaomi.mihomemanager.widget.viewpager2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * A horizontal ViewPager2 with an optional dot indicator at its bottom. With auto-play on it
 * turns one page every AUTO_PLAY_INTERVAL ms and goes from the last page on to the first, round
 * and round. The adapter is set on the pager as it is, so its positions are the pages' positions.
 */
public class InfiniteViewPager2 extends FrameLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager2 mViewPager;
    private IndicatorView mIndicator;
    private ViewPager2.OnPageChangeCallback mOuterListener;
    private boolean mAutoPlay;

    /**
     * Range-changed and moved events leave the item count as it is, so only these three events
     * recount the dots.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateIndicator();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateIndicator();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateIndicator();
        }
    };

    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = mViewPager.getAdapter();
            if (adapter != null && adapter.getItemCount() > 1) {
                // Wraps to 0 after the last page. For example, with 4 pages, page 3 gives (3 + 1)
                // % 4 = 0.
                int next = (mViewPager.getCurrentItem() + 1) % adapter.getItemCount();
                // Going back to 0 jumps without animation instead of scrolling back through every
                // page.
                mViewPager.setCurrentItem(next, next != 0);
            }
            // Reposts even with fewer than two pages, so auto-play starts turning once the adapter
            // grows.
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public InfiniteViewPager2(Context context) {
        this(context, null);
    }

    public InfiniteViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registered once and never replaced, so the indicator follows selections whatever outer
        // listener is set.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) {
                    mIndicator.setCurrent(position);
                }
            }
        });
    }

    public void setOffscreenPageLimit(int limit) {
        mViewPager.setOffscreenPageLimit(limit);
    }

    /**
     * Puts the indicator at the bottom centre, in place of any earlier one.
     */
    public InfiniteViewPager2 setIndicator(IndicatorView indicator) {
        // The old indicator is removed first, so two rows of dots never show.
        if (mIndicator != null) {
            removeView(mIndicator);
        }
        mIndicator = indicator;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Places the dots 16 dp above the bottom edge.
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // Added after the pager, so the dots draw on top of it.
        addView(indicator, params);
        updateIndicator();
        return this;
    }

    public InfiniteViewPager2 setAdapter(RecyclerView.Adapter<?> adapter) {
        // The observer moves from the old adapter to the new one, so later changes to a replaced
        // adapter no longer touch the dots.
        RecyclerView.Adapter<?> oldAdapter = mViewPager.getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mViewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        updateIndicator();
        return this;
    }

    /**
     * The page listener of the pager's user, in place of any earlier one.
     */
    public void setOuterPageChangeListener(ViewPager2.OnPageChangeCallback listener) {
        if (mOuterListener != null) {
            mViewPager.unregisterOnPageChangeCallback(mOuterListener);
        }
        mOuterListener = listener;
        if (listener != null) {
            mViewPager.registerOnPageChangeCallback(listener);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        // Clears any pending step first, so repeated calls never queue two tasks and turning
        // auto-play on restarts the interval.
        removeCallbacks(mAutoPlayTask);
        // While not attached, nothing is posted; onAttachedToWindow starts the task instead.
        if (autoPlay && isAttachedToWindow()) {
            postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlay) {
            removeCallbacks(mAutoPlayTask);
            postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops auto-play while the view is off the window; mAutoPlay stays set, so reattaching
        // resumes it.
        removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    private void updateIndicator() {
        if (mIndicator != null) {
            RecyclerView.Adapter<?> adapter = mViewPager.getAdapter();
            mIndicator.setCount(adapter == null ? 0 : adapter.getItemCount());
            // Also resyncs the selected dot, since a new adapter or a data change can leave the
            // pager on a different page.
            mIndicator.setCurrent(mViewPager.getCurrentItem());
        }
    }
}
