/*
 * A TabLayout that wraps positions by the tab count so that a ViewPager with more pages than tabs
 * can drive it. setupWithViewPager lets the base class install its usual page listener, then takes
 * that private listener out through reflection. It puts a wrapper in its place, which passes
 * scroll events through unchanged and reduces selected pages modulo the tab count. Scroll
 * positions are wrapped in the setScrollPosition override, which the delegated listener calls.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class InfiniteCycleTabLayout extends TabLayout{
    public InfiniteCycleTabLayout(Context context) {
        super(context);
    }

    public InfiniteCycleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfiniteCycleTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText, boolean updateIndicator) {
        // The zero-tab guard avoids dividing by zero. For example, position 7 with 3 tabs maps to
        // tab 1.
        int finalPosition = getTabCount() == 0 ? position : position % getTabCount();
        super.setScrollPosition(finalPosition, positionOffset, updateSelectedText, updateIndicator);
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        super.setupWithViewPager(viewPager, true);
        try {
            // Any failure here, such as a missing field, is caught and printed, and the listener
            // that super attached is left in place.
            Field fieldPageChangeListener = TabLayout.class.getDeclaredField("mPageChangeListener");
            fieldPageChangeListener.setAccessible(true);
            TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener = (TabLayout.TabLayoutOnPageChangeListener)fieldPageChangeListener.get(this);
            // The original listener must be removed, or it would also receive unwrapped page
            // positions.
            viewPager.removeOnPageChangeListener(tabLayoutOnPageChangeListener);
            viewPager.addOnPageChangeListener(new InfiniteCycleTabLayoutOnPageChangeListener(this, tabLayoutOnPageChangeListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class InfiniteCycleTabLayoutOnPageChangeListener extends TabLayoutOnPageChangeListener {

        private TabLayoutOnPageChangeListener mPageChangeListener;
        public InfiniteCycleTabLayoutOnPageChangeListener(TabLayout tabLayout, TabLayoutOnPageChangeListener pageChangeListener) {
            super(tabLayout);
            mPageChangeListener = pageChangeListener;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The raw position is forwarded here, and the delegate's call to setScrollPosition
            // applies the wrap.
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // getTabCount resolves to the outer layout, so with 5 tabs page 12 selects tab 2.
            mPageChangeListener.onPageSelected(position % getTabCount());
        }
    }
}
