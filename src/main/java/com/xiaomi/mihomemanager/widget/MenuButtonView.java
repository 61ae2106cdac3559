/*
 * A View that draws three horizontal lines, like a menu icon, and animates them on touch.
 * onSizeChanged lays out six anchor points on a quarter grid and copies them into the movable
 * points mPoint0 to mPoint5, and onDraw joins those points in pairs. Each ACTION_DOWN toggles
 * touchFlag and starts animators that move the right ends of the top and bottom lines vertically.
 * touchFlag then sets the line colour and whether the middle line shows.
 */
package com.xiaomi.mihomemanager.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MenuButtonView extends View {
    private Paint mPaint;

    private float mPaddingW;
    private float mPaddingH;

    /**
     * Fixed anchors, a left and a right point per row: 0-1 top, 2-3 middle, 4-5 bottom. The
     * animators never move these; they serve only as targets.
     */
    private List<PointF> mAllPoints = new ArrayList();

    private PointF mPoint0;
    private PointF mPoint1;
    private PointF mPoint2;
    private PointF mPoint3;
    private PointF mPoint4;
    private PointF mPoint5;

    /**
     * 0 for the three-line state, 1 after an odd number of taps.
     */
    private int touchFlag = 0;
    private int mAlphaScale = 1;

    public MenuButtonView(Context context) {
        this(context, null);
    }

    public MenuButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //创建画笔
        mPaint.setStrokeWidth(4); //设置画笔宽度
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The integer division happens before the float assignment. A width of 100 gives 25, so
        // the lines run from x 25 to 75 at y h/4, h/2 and 3h/4.
        mPaddingW = w / 4;
        mPaddingH = h / 4;
        mAllPoints.clear();
        mAllPoints.add(new PointF(mPaddingW, mPaddingH));
        mAllPoints.add(new PointF(mPaddingW * 3, mPaddingH));

        mAllPoints.add(new PointF(mPaddingW, mPaddingH * 2));
        mAllPoints.add(new PointF(mPaddingW * 3, mPaddingH * 2));

        mAllPoints.add(new PointF(mPaddingW, mPaddingH * 3));
        mAllPoints.add(new PointF(mPaddingW * 3, mPaddingH * 3));

        initPoints();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void initPoints() {
        // These are copies, so moving mPoint1 and mPoint5 leaves the anchors in place for the
        // return trip.
        mPoint0 = new PointF(mAllPoints.get(0).x, mAllPoints.get(0).y);
        mPoint1 = new PointF(mAllPoints.get(1).x, mAllPoints.get(1).y);
        mPoint2 = new PointF(mAllPoints.get(2).x, mAllPoints.get(2).y);
        mPoint3 = new PointF(mAllPoints.get(3).x, mAllPoints.get(3).y);
        mPoint4 = new PointF(mAllPoints.get(4).x, mAllPoints.get(4).y);
        mPoint5 = new PointF(mAllPoints.get(5).x, mAllPoints.get(5).y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();

        // In the touched state the top and bottom lines are drawn in translucent black, and the
        // middle line is drawn transparent so it disappears.
        if (touchFlag == 1) {
            mPaint.setColor(Color.parseColor("#99000000"));
            drawLine(canvas, mPoint0, mPoint1);
            drawLine(canvas, mPoint4, mPoint5);
            //第三条线消失
            mPaint.setColor(Color.TRANSPARENT);
            drawLine(canvas, mPoint2, mPoint3);
        } else {
            mPaint.setColor(Color.WHITE);
            drawLine(canvas, mPoint0, mPoint1);
            drawLine(canvas, mPoint4, mPoint5);
            //第三条线显示
            drawLine(canvas, mPoint2, mPoint3);
        }
        canvas.restore();
    }

    private void drawLine(Canvas canvas, PointF Point0, PointF Point1) {
        // A line is drawn only when both of its endpoints have a non-zero x.
        if (Point0.x != 0 && Point1.x != 0) {
            canvas.drawLine(Point0.x, Point0.y, Point1.x, Point1.y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchFlag == 0) {
                    // The first tap sends the top line's right end down to the bottom-right anchor
                    // and the bottom line's right end up to the top-right anchor, crossing the
                    // lines. The next tap sends each end back to its own anchor.
                    animPoints(mPoint1, mAllPoints.get(5));
                    animPoints(mPoint5, mAllPoints.get(1));
                    touchFlag = 1;
                } else {
                    animPoints(mPoint1, mAllPoints.get(1));
                    animPoints(mPoint5, mAllPoints.get(5));
                    touchFlag = 0;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The evaluator writes start.y directly and calls invalidate on each frame; x never changes.
     * Each frame interpolates from the point's current y rather than its first one, so the point
     * eases toward end.y and reaches it exactly when fraction is 1.
     */
    private void animPoints(final PointF start, final PointF end) {
        ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<PointF>() {

            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                float y = start.y + (end.y - start.y) * fraction;
                start.y = y;
                mAlphaScale = (int) fraction;
                invalidate();
                return null;
            }
        }, start, end);

        // Both animators in a tap run for one second in parallel.
        animator.setDuration(1000);
        animator.start();
    }
}
