/*
 * A Scroller that gives every scroll one constant duration.
 */
package com.xiaomi.mihomemanager.widget.slider.Tricks;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes the same time, whatever distance or duration it is asked for.
 */
public class FixedSpeedScroller extends Scroller {

    private final int mDuration;

    public FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Both overloads pass mDuration, so a one-page swipe and a multi-page jump take the same
        // time; the caller's duration is dropped.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
