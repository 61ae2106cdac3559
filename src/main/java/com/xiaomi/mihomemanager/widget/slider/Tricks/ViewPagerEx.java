/*
 * A ViewPager with no behaviour of its own beyond declaring a nested listener type.
 */
package com.xiaomi.mihomemanager.widget.slider.Tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager inside SliderLayout. Its page listener type is the one the slider's users implement.
 */
public class ViewPagerEx extends ViewPager {

    /**
     * Adds no methods, so any implementation can be passed wherever a
     * ViewPager.OnPageChangeListener is expected.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
