/*
 * A ViewPager whose swiping can be switched off through setScanScrollable. When it is off, touches
 * are neither intercepted nor consumed. Any IllegalArgumentException from the superclass touch
 * handling is logged and reported as unhandled.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean isCanScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // The short-circuit means super is not called while scrolling is disabled, so no drag
            // is started.
            return this.isCanScroll && super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return this.isCanScroll && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setScanScrollable(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }
}
