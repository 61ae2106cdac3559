/*
 * Shrinks ViewPager pages by 10% for each page of distance from the centre, leaving the page at
 * position 0 at full size.
 */
package com.xiaomi.mihomemanager.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoominPagerTransFormer implements  ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Every branch works out to a scale of 1 - 0.1 * |position|. For example, -0.5 and 0.5
        // both give 0.95, and -2 and 2 both give 0.8.
        if (position < -1) {                   //滚动后,左边页卡
            page.setScaleX((float) (1 + (position * 0.1)));
            page.setScaleY((float) (1 + (position * 0.1)));

        } else if (position <= 0) {             //滚动后,正中间页卡
            page.setScaleX((float) (1 + (position * 0.1)));
            page.setScaleY((float) (1 + (position * 0.1)));

        } else if (position <= 1) {             //滚动后右边页卡
            page.setScaleX((float) (1 - (position * 0.1)));
            page.setScaleY((float) (1 - (position * 0.1)));
        } else if (position > 1) {             //滚动后右边页卡
            page.setScaleX((float) (1 - (position * 0.1)));
            page.setScaleY((float) (1 - (position * 0.1)));
        }

    }
}
