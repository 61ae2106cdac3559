// Stand-in for the MagicIndicator library: a mark drawn under the selected tab title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The library's version also has onPageSelected and onPageScrollStateChanged, and it receives
 * PositionData rather than Rect bounds.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * The bounds of each title, in title order.
     */
    void onPositionDataProvide(List<Rect> titleBounds);
}
