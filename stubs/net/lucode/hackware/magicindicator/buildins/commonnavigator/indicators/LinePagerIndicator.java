// Stand-in for the MagicIndicator library: a rounded line under the selected tab title that follows page scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line is lineWidth wide, centred under the title. */
    public static final int MODE_EXACTLY = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLine = new RectF();
    private List<Rect> mTitleBounds = new ArrayList<>();
    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private float mYOffset;
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    /**
     * Any value is kept, unlike the library, which throws IllegalArgumentException for an unknown
     * mode; there MODE_EXACTLY is 2 and 1 is MODE_WRAP_CONTENT, which this stub lacks.
     */
    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    /**
     * The line is drawn in the first colour.
     */
    public void setColors(int... colors) {
        // The library blends between these colours as the page scrolls; here the other colours are
        // ignored.
        if (colors.length > 0) {
            mPaint.setColor(colors[0]);
            invalidate();
        }
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    /**
     * Distance in pixels from the bottom edge to the line.
     */
    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        mTitleBounds = titleBounds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPosition < 0 || mPosition >= mTitleBounds.size()) {
            return;
        }
        // Moves from the current title toward the next one as the page scrolls.
        Rect from = mTitleBounds.get(mPosition);
        Rect to = mTitleBounds.get(Math.min(mPosition + 1, mTitleBounds.size() - 1));
        float left;
        float right;
        if (mMode == MODE_EXACTLY) {
            float center = from.exactCenterX() + (to.exactCenterX() - from.exactCenterX()) * mPositionOffset;
            left = center - mLineWidth / 2;
            right = center + mLineWidth / 2;
        } else {
            left = from.left + (to.left - from.left) * mPositionOffset;
            right = from.right + (to.right - from.right) * mPositionOffset;
        }
        float bottom = getHeight() - mYOffset;
        mLine.set(left, bottom - mLineHeight, right, bottom);
        canvas.drawRoundRect(mLine, mRoundRadius, mRoundRadius, mPaint);
    }
}
