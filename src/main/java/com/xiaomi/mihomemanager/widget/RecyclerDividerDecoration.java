/*
 * Adds space between RecyclerView items and can paint it. getItemOffsets reserves mSize pixels on
 * the right side (horizontal) or the bottom side (vertical) of every item except the last. onDraw
 * then fills that same strip with mPaint, skipping the same items so it never paints where no gap
 * was reserved.
 */
package com.xiaomi.mihomemanager.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of size px after every item but the last, along the list's orientation
 * (RecyclerView.HORIZONTAL or VERTICAL). The gap is filled with color, unless the color is
 * Integer.MIN_VALUE or none is given, which leaves it empty.
 */
public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * RecyclerView.HORIZONTAL puts the gap on the right; any other value is treated as vertical.
     */
    private final int mOrientation;
    private final int mSize;
    /**
     * Null when no colour was given; onDraw then returns at once and only the empty gap remains.
     */
    private final Paint mPaint;

    public RecyclerDividerDecoration(int orientation, int size) {
        this(orientation, Integer.MIN_VALUE, size);
    }

    public RecyclerDividerDecoration(int orientation, int color, int size) {
        mOrientation = orientation;
        mSize = size;
        // Integer.MIN_VALUE is the no-colour marker, so that exact ARGB value can't be used as a
        // fill colour.
        if (color == Integer.MIN_VALUE) {
            mPaint = null;
        } else {
            mPaint = new Paint();
            mPaint.setColor(color);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position (NO_POSITION) and the last item get no gap, so the list
        // never ends in a trailing gap.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == RecyclerView.HORIZONTAL) {
            outRect.set(0, 0, mSize, 0);
        } else {
            outRect.set(0, 0, 0, mSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A zero or negative size reserves no space, so there is nothing to fill.
        if (mPaint == null || mSize <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Same skip rule as getItemOffsets, so no strip is painted over space that was never
            // reserved.
            if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == RecyclerView.HORIZONTAL) {
                // The strip starts just past the child's margin, which is where the decoration
                // offset begins. For example, a child ending at x=200 with a 10 px right margin
                // and size 4 is painted from 210 to 214.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, child.getTop(), left + mSize, child.getBottom(), mPaint);
            } else {
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight(), top + mSize, mPaint);
            }
        }
    }
}
