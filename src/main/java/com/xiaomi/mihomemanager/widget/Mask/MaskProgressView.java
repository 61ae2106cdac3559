/*
 * Draws, at the place set by mProgress, a dimming rectangle from the line to the right edge, a
 * white line and a filled knob at mid-height. onTouchEvent decides on ACTION_DOWN whether the
 * gesture is a drag. Each move then updates mProgress and redraws, and a lift or cancel ends the
 * drag.
 */
package com.xiaomi.mihomemanager.widget.Mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A mask over an image: the part right of a vertical line is dimmed, the part left of it shows
 * as it is. The line starts in the middle; dragging it, from within a finger's width, moves it
 * and so compares the two looks of the picture. Drags that start elsewhere go to the parent.
 */
public class MaskProgressView extends View {

    private final Paint mMaskPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half-width of the grab zone: a press within 24dp either side of the line, 48dp in all,
     * starts a drag.
     */
    private final float mTouchSlop;
    /** The line's place, 0 at the left edge to 1 at the right edge. */
    private float mProgress = 0.5f;
    private boolean mDragging;

    public MaskProgressView(Context context) {
        this(context, null);
    }

    public MaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x99000000);
        mLinePaint.setColor(0xFFFFFFFF);
        mLinePaint.setStrokeWidth(dp(2));
        mTouchSlop = dp(24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() * mProgress;
        canvas.drawRect(x, 0, getWidth(), getHeight(), mMaskPaint);
        canvas.drawLine(x, 0, x, getHeight(), mLinePaint);
        // The paint's default fill style makes this a solid knob of 12dp radius. The stroke width
        // only affects the line.
        canvas.drawCircle(x, getHeight() / 2f, dp(12), mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a press away from the line means this view gets no further
                // events of that gesture. A press on the line also stops the parent from
                // intercepting the drag.
                mDragging = Math.abs(event.getX() - getWidth() * mProgress) <= mTouchSlop;
                if (mDragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && getWidth() > 0) {
                    // Clamped to 0..1, e.g. with width 1000, x 1200 gives 1 and x -30 gives 0. The
                    // width check avoids dividing by zero before layout.
                    mProgress = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                    invalidate();
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the flag makes every gesture test the grab zone again on its own press.
                boolean wasDragging = mDragging;
                mDragging = false;
                return wasDragging;
            default:
                return mDragging;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
