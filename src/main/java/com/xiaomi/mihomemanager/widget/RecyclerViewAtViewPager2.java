/*
 * Decides, on each touch move, whether the enclosing parent may take the gesture. The list keeps
 * the gesture while it can still scroll in the drag's direction and hands it over otherwise. The
 * start point is recorded on down and compared on every move, and interception is allowed again
 * when the gesture ends.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView inside a ViewPager2: a drag goes to the list while the list can still scroll
 * that way, and to the pager once the list is at its end.
 */
public class RecyclerViewAtViewPager2 extends RecyclerView {

    private float mStartX;
    private float mStartY;

    public RecyclerViewAtViewPager2(Context context) {
        super(context);
    }

    public RecyclerViewAtViewPager2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                // Blocks interception from the very first event, so the parent can't take the
                // gesture before the first move has been judged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not from the previous move, so the dominant axis
                // is that of the whole drag.
                float dx = ev.getX() - mStartX;
                float dy = ev.getY() - mStartY;
                boolean listScrolls;
                if (Math.abs(dx) > Math.abs(dy)) {
                    // A finger moving right (dx > 0) reveals earlier content, which needs scroll
                    // direction -1. For example, dx = 30 and dy = 5 asks
                    // canScrollHorizontally(-1).
                    listScrolls = canScrollHorizontally(dx > 0 ? -1 : 1);
                } else {
                    listScrolls = canScrollVertically(dy > 0 ? -1 : 1);
                }
                getParent().requestDisallowInterceptTouchEvent(listScrolls);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
