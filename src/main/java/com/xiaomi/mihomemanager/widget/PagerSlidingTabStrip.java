/*
 * Mirrors a ViewPager in a row of TextView tabs inside a HorizontalScrollView. setViewPager links
 * an adapter observer and a page listener. Adapter changes rebuild the tabs through
 * notifyDataSetChanged. Page scrolls update mCurrentPosition and mCurrentOffset, which drive both
 * the strip's scroll position and the indicator drawn in onDraw. Page selection sets each tab's
 * selected state so the text color list can mark the current tab.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of tabs, one per page title of a ViewPager, with a line under the current tab
 * that follows the pager while it scrolls. Tapping a tab opens its page; the tabs are rebuilt
 * when the pager's adapter changes.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private final int mTabPadding;
    private ColorStateList mTextColor = ColorStateList.valueOf(0xFF333333);
    private ViewPager mPager;
    private PagerAdapter mAdapter;
    /**
     * mCurrentPosition is the page at the left of the current scroll. mCurrentOffset is how far,
     * from 0 to 1, the pager has moved toward the next page.
     */
    private int mCurrentPosition;
    private float mCurrentOffset;

    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab container to at least the strip's width when the tabs
        // are narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = dp(2);
        mTabPadding = dp(16);
    }

    public void setViewPager(ViewPager pager) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mPager = pager;
        mAdapter = pager.getAdapter();
        // The pager must already have its adapter, since a null adapter fails here.
        mAdapter.registerDataSetObserver(mAdapterObserver);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                scrollToTab(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        });
        notifyDataSetChanged();
    }

    public void setTextColor(ColorStateList color) {
        mTextColor = color;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(color);
        }
        invalidate();
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mAdapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(mTextColor);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            // Each lambda captures its own index, so a tap opens the matching page.
            tab.setOnClickListener(v -> mPager.setCurrentItem(position));
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Resyncs to the pager's current page with no partial offset, since the old position may
        // not exist in the new tab list.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentOffset = 0;
        updateSelection(mCurrentPosition);
        // Posted because the new tabs have no layout yet and would all report a left of 0 until
        // measured.
        post(() -> scrollToTab(mCurrentPosition, 0));
    }

    private void updateSelection(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    /**
     * Keeps the tab under the line in the middle of the strip where the row is wider than it.
     */
    private void scrollToTab(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centers the tab, shifted toward the next one by offset. E.g. a tab at left 300 with
        // width 100 and offset 0.5, in a 400px strip, gives 350 + 50 - 200 = 200.
        // HorizontalScrollView clamps the value, so tabs near either end stay at the edge.
        float left = tab.getLeft() + offset * tab.getWidth();
        scrollTo((int) (left + tab.getWidth() / 2f - getWidth() / 2f), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (next != null && mCurrentOffset > 0f) {
            // Each edge slides toward the matching edge of the next tab, e.g. tab 0..120, next tab
            // 120..300 and offset 0.25 give left 30 and right 165.
            left += mCurrentOffset * (next.getLeft() - left);
            right += mCurrentOffset * (next.getRight() - right);
        }
        // The line takes the selected color of the text color list, or its default color when the
        // list has no selected state.
        mIndicatorPaint.setColor(mTextColor.getColorForState(new int[]{android.R.attr.state_selected},
                mTextColor.getDefaultColor()));
        // Tab coordinates are the container's, which match the scrolled canvas, so the line moves
        // with the tabs. Insetting by the tab padding makes it span only the text area.
        canvas.drawRect(left + mTabPadding, getHeight() - mIndicatorHeight, right - mTabPadding,
                getHeight(), mIndicatorPaint);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
