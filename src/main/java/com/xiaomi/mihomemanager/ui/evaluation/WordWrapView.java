/*
 * Lays out children left to right and starts a new row when a child would pass the right edge less
 * a horizontal gap. The horizontal and vertical gaps are fixed values run through
 * DensityUtil.dip2px. While folded (the starting state), the measured height holds at most foldNum
 * rows and clips the rest. fold() toggles this and asks for a new layout. onMeasure stores the row
 * count in rowNum, and canFold and the fold button's visibility read it, so both reflect only the
 * latest measure pass.
 */
package com.xiaomi.mihomemanager.ui.evaluation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.mihomemanager.utils.DensityUtil;

public class WordWrapView extends ViewGroup {
    private static final int TEXT_MARGIN_HOR = 13;
    private static final int TEXT_MARGIN_VERTICAL = 8;
    private static final int PADDING_VERTICAL = 0;
    private static final int PADDING_HOR = 20;

    /**
     * Number of rows kept visible while folded.
     */
    private int foldNum = 2;
    private boolean isFold = true;



    public WordWrapView(Context context) {
        super(context);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private View foldBtn;

    /**
     * The arrow turns to 90 degrees when folded and 270 when expanded.
     */
    public void setFoldBtn(View v) {
        this.foldBtn = v;
        if (foldBtn != null) {
            foldBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fold()) {
                        v.setRotation(90);
                    }else{
                        v.setRotation(270);
                    }
                }
            });
        }
    }

    /**
     * requestLayout triggers a new onMeasure, which recomputes the height for the new state; the
     * new state is returned.
     */
    public boolean fold() {
        isFold = !isFold;
        requestLayout();
        return isFold;
    }


    private int rowNum;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        rowNum = 1;
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        int childLeft = 0;
        int childRight;
        int childTop = 0;
        int childBottom = 0;
        int textMarginHor = DensityUtil.dip2px(TEXT_MARGIN_HOR);
        int textMarginVer = DensityUtil.dip2px(TEXT_MARGIN_VERTICAL);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, so each child takes its natural size
            // whatever the row width.
            child.measure(0, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            childRight = childLeft + childWidth + textMarginHor;
            // The i != 0 test keeps the first child on row 1 even if it is wider than the row.
            if (childRight > measuredWidth - textMarginHor && i != 0) {
                // The new row begins with this child already placed, so the next child starts
                // after it.
                childLeft = childWidth + textMarginHor;
                childTop = childBottom + textMarginVer;
                childBottom = childTop + childHeight;
                rowNum++;
            } else {
                childLeft += childWidth + textMarginHor;
                childBottom = childTop + childHeight;
            }
        }
        int measuredHeight;
        if (isFold) {
            if (rowNum > foldNum) {
                // Row height comes from the last child only. With 40px children and a 16px gap,
                // four folded rows measure 2*(40+16), plus a final 16, giving 128; unfolded they
                // give 4*56+16 = 240.
                measuredHeight = foldNum * (childBottom - childTop + textMarginVer);
            } else {
                measuredHeight = rowNum * (childBottom - childTop + textMarginVer);
            }

        } else {
            measuredHeight = rowNum * (childBottom - childTop + textMarginVer);
        }
        if (foldBtn != null) {
            // The arrow shows only when there are more rows than foldNum.
            foldBtn.setVisibility(!canFold()?GONE:VISIBLE);
        }
        setMeasuredDimension(measuredWidth, measuredHeight + textMarginVer);
    }

    /**
     * Reads rowNum from the last onMeasure, so it is only meaningful after measuring.
     */
    public boolean canFold() {
       return rowNum > foldNum;
    }

    /**
     * Repeats the measure pass's wrapping on the actual width. Row n's bottom sits at
     * n*(gap+height), so row 1 starts one gap below the top. Rows beyond the fold are still laid
     * out but fall outside the measured height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int childRight = 0;
        int measuredWidth = r - l;
        int textMarginHor = DensityUtil.dip2px(TEXT_MARGIN_HOR);
        int textMarginVer = DensityUtil.dip2px(TEXT_MARGIN_VERTICAL);
        int row = 1;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childSpan = childWidth + textMarginHor;
            childRight += childSpan;
            // wrap to the next row when the child no longer fits
            if (childRight > measuredWidth - textMarginHor && i != 0) {
                row++;
                childRight = childSpan;
            }
            int childB = (textMarginVer + childHeight) * row;
            int childT = childB - childHeight;
            // Left edges come back from the running right edge. With a 26px gap, a 100px child
            // gives childRight 126, left 0 and right 100; the next 80px child gives childRight
            // 232, left 126 and right 206.
            int childL = childRight - childWidth - textMarginHor;
            int childR = childRight - textMarginHor;
            child.layout(childL, childT, childR, childB);
        }
    }


}
