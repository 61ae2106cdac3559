// Stand-in for the MagicIndicator library: a row of the adapter's title views with its indicator drawn over them.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {
    private final LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private boolean mAdjustMode;
    private int mSelectedIndex = -1;

    public CommonNavigator(Context context) {
        super(context);
        // Unlike the library, which scrolls the titles horizontally unless adjust mode is on, this
        // row never scrolls.
        mTitleContainer = new LinearLayout(context);
        addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * true: the titles share the width equally; false: each title is as wide as its text. Takes
     * effect at the next setAdapter.
     */
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    /**
     * Builds one title view per adapter item and the indicator, then selects the first title.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        mTitleContainer.removeAllViews();
        if (mIndicator instanceof View) {
            removeView((View) mIndicator);
        }
        mIndicator = null;
        mSelectedIndex = -1;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams params = mAdjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTitleContainer.addView(title, params);
        }
        mIndicator = adapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        onPageSelected(0);
        onPageScrolled(0, 0f, 0);
    }

    public void onPageSelected(int index) {
        int count = mTitleContainer.getChildCount();
        if (index < 0 || index >= count) {
            return;
        }
        // The library calls onDeselected on the old title; this stub has no such method and passes
        // onLeave with leavePercent 1 instead.
        if (mSelectedIndex >= 0 && mSelectedIndex < count && mSelectedIndex != index) {
            ((IPagerTitleView) mTitleContainer.getChildAt(mSelectedIndex))
                    .onLeave(mSelectedIndex, count, 1f, index > mSelectedIndex);
        }
        ((IPagerTitleView) mTitleContainer.getChildAt(index)).onSelected(index, count);
        mSelectedIndex = index;
    }

    /**
     * The library also passes scroll progress to the titles as onEnter and onLeave; here only the
     * indicator receives it.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mIndicator != null) {
            // Title bounds in this view's coordinates, which the indicator (laid over it) shares.
            List<Rect> titleBounds = new ArrayList<>();
            for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
                View title = mTitleContainer.getChildAt(i);
                int x = mTitleContainer.getLeft() + title.getLeft();
                int y = mTitleContainer.getTop() + title.getTop();
                titleBounds.add(new Rect(x, y, x + title.getWidth(), y + title.getHeight()));
            }
            mIndicator.onPositionDataProvide(titleBounds);
        }
    }
}
