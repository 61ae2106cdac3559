/*
 * Measures and draws mCount circles in one row, each coloured by whether its index equals
 * mSelected. InfiniteViewPager2 sets the count and the selection through the package-private
 * setters. The colour setters are public and return this for chaining.
 */
package com.xiaomi.mihomemanager.widget.viewpager2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots, one per page of an InfiniteViewPager2; the dot of the current page has the
 * selector colour.
 */
public class IndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    /**
     * ARGB colours: translucent white for unselected dots, with opaque white as the selected
     * default.
     */
    private int mIndicatorColor = 0x88FFFFFF;
    private int mSelectorColor = 0xFFFFFFFF;
    private int mCount;
    /**
     * An index outside 0..mCount-1 simply highlights no dot.
     */
    private int mSelected;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = dp(3);
        mSpacing = dp(8);
    }

    public IndicatorView setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
        return this;
    }

    public IndicatorView setIndicatorSelectorColor(int color) {
        mSelectorColor = color;
        invalidate();
        return this;
    }

    void setCount(int count) {
        mCount = count;
        // A new count changes the width, so a new layout is needed, not just a redraw.
        requestLayout();
        invalidate();
    }

    void setCurrent(int position) {
        mSelected = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 3 dots with a 3 dp radius and 8 dp spacing give 3 × 6 + 2 × 8 = 34 dp. The
        // max keeps zero dots from giving a negative width.
        int width = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing);
        int height = (int) (2 * mRadius);
        // resolveSize lets an exact or smaller size from the parent override the computed one.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + mRadius;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelected ? mSelectorColor : mIndicatorColor);
            // Each centre sits one radius into its slot. With the sizes above, dot 2 is at
            // paddingLeft + 3 + 2 × 14 = 31 dp.
            float cx = getPaddingLeft() + mRadius + i * (2 * mRadius + mSpacing);
            canvas.drawCircle(cx, cy, mRadius, mPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
