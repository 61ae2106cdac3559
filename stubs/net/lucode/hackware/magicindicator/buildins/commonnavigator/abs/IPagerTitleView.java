// Stand-in for the MagicIndicator library: a tab title that CommonNavigator selects and deselects.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's version also has onDeselected and onEnter.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    /**
     * leavePercent 1 means the title is no longer selected.
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
}
