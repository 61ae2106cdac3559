/*
 * Draws a row of equal circles, one per real item, with a filled circle over the item the attached
 * ViewPager shows. setViewPager registers a page listener that stores the scroll position, offset
 * and selected page in fields and invalidates. onDraw reduces the stored position modulo the real
 * count and places the fill on the selected item or between two items by the scroll offset.
 * onMeasure sizes the view from the same count and radius that onDraw lays out, and nothing is
 * drawn until setRealCount gives a count above zero.
 */
package com.xiaomi.mihomemanager.widget.vpi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One circle per item under a ViewPager, the current one filled with the fill colour. The real
 * count is the number of items; a looping pager's position p is item p % real count. With snap
 * the fill jumps when a page is selected, otherwise it slides along while the pager scrolls.
 */
public class CirclePageIndicator extends View {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Three density-independent pixels, converted to pixels once in the constructor; every size
     * and spacing below is a multiple of it.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private int mRealCount;
    /** The page the pager shows while it scrolls, and how far it is towards the next one. */
    private int mCurrentPage;
    private float mPageOffset;
    /** The page last selected. */
    private int mSnapPage;
    private boolean mSnap;
    private boolean mCentered;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        mPagePaint.setStyle(Paint.Style.FILL);
        // Zero alpha, so onDraw skips the page circles until setPageColor gives a visible colour.
        mPagePaint.setColor(0x00000000);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        mStrokePaint.setColor(0xFFDDDDDD);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Both the scrolling and the selected page start at the pager's current item, so the fill
        // is right before the first callback arrives.
        mCurrentPage = viewPager.getCurrentItem();
        mSnapPage = mCurrentPage;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPage = position;
                mPageOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                mSnapPage = position;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        invalidate();
    }

    public void setRealCount(int realCount) {
        mRealCount = realCount;
        // The measured width depends on the count, so layout is redone.
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    public void setCentered(boolean centered) {
        mCentered = centered;
        invalidate();
    }

    public void setCurrentItem(int item) {
        // Precondition: setViewPager was called first, else mViewPager is null. The offset is
        // zeroed so the fill lands exactly on the item instead of between two.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        mSnapPage = item;
        mPageOffset = 0;
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        mPagePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Diameters plus one radius of gap between neighbours, plus one pixel so the int cast
        // cannot clip the last circle; with a 6 px radius and 3 items that is 36 + 12 + 1 = 49 px
        // plus padding. Math.max keeps the gap at zero for a zero count.
        int width = (int) (getPaddingLeft() + getPaddingRight() + mRealCount * 2 * mRadius
                + Math.max(0, mRealCount - 1) * mRadius + 1);
        // The stroke straddles the circle's edge, half outside on each side, so its full width is
        // added to the diameter.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius
                + mStrokePaint.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw, and the modulo below would divide by zero.
        if (mRealCount == 0) {
            return;
        }
        // Circle centres are three radii apart.
        float step = 3 * mRadius;
        float left = getPaddingLeft() + mRadius;
        if (mCentered) {
            float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // Moves the row right by half the space left over; 100 px of content and a 48 px row
            // shift the first centre 26 px.
            left += (contentWidth - (mRealCount * 2 * mRadius + (mRealCount - 1) * mRadius)) / 2f;
        }
        // Half the stroke width keeps the top of the stroke out of the top padding.
        float cy = getPaddingTop() + mRadius + mStrokePaint.getStrokeWidth() / 2f;
        for (int i = 0; i < mRealCount; i++) {
            float cx = left + i * step;
            if (mPagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, mRadius, mPagePaint);
            }
            if (mStrokePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, mRadius, mStrokePaint);
            }
        }
        float fillX;
        if (mSnap) {
            // With 3 items, position 7 puts the fill on item 1, one step from the first centre.
            fillX = (mSnapPage % mRealCount) * step;
        } else {
            // With 3 items, position 4 at offset 0.5 gives item 1 and a fill 1.5 steps along; on
            // the last item the offset is ignored, so the fill never slides past the row.
            int current = mCurrentPage % mRealCount;
            // Past the last item the fill goes straight back to the first.
            fillX = (current + (current == mRealCount - 1 ? 0 : mPageOffset)) * step;
        }
        // Drawn last, so it covers that item's page and stroke circles.
        canvas.drawCircle(left + fillX, cy, mRadius, mFillPaint);
    }
}
