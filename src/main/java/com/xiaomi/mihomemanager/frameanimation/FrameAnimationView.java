/*
 * Steps through frames with one Runnable that reposts itself on the view's handler: start shows
 * frame 0, and each showFrame decodes that frame into mBitmap, redraws and posts mNextFrame after
 * the frame's duration. Only one decoded bitmap is held at a time.
 */
package com.xiaomi.mihomemanager.frameanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of FrameDrawables: each frame's image is read from assets when its turn comes and
 * drawn fitted to the view's centre for the frame's duration. It plays once or loops, and tells
 * its listener when it starts and when it ends.
 */
public class FrameAnimationView extends View {

    private static final String TAG = "FrameAnimationView";

    public interface OnFrameListener {
        void onFrameStart();

        void onFrameEnd();
    }

    /**
     * Frames are only ever appended, so two addFrameDrawable calls play both lists in turn.
     */
    private final List<FrameDrawable> mFrames = new ArrayList<>();
    private final Rect mSrc = new Rect();
    private final RectF mDst = new RectF();
    private OnFrameListener mListener;
    private boolean mOneShot;
    /**
     * Guards start and stop so the listener gets one onFrameStart and one onFrameEnd per run, and
     * a second start can't post a second chain of frames.
     */
    private boolean mRunning;
    private int mIndex;
    private Bitmap mBitmap;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            // With 3 frames and index 2, 2 + 1 is not below 3, so a one-shot run stops and a
            // looping one shows frame 0 again.
            if (mIndex + 1 < mFrames.size()) {
                showFrame(mIndex + 1);
            } else if (mOneShot) {
                stop();
            } else {
                showFrame(0);
            }
        }
    };

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOneShot(boolean oneShot) {
        mOneShot = oneShot;
    }

    public void addFrameDrawable(List<FrameDrawable> frames) {
        mFrames.addAll(frames);
    }

    public void setOnFrameListener(OnFrameListener listener) {
        mListener = listener;
    }

    public void start() {
        if (mRunning || mFrames.isEmpty()) {
            return;
        }
        mRunning = true;
        if (mListener != null) {
            mListener.onFrameStart();
        }
        showFrame(0);
    }

    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        // Removing the one pending step ends the chain; mBitmap is kept, so the last frame stays
        // drawn.
        removeCallbacks(mNextFrame);
        if (mListener != null) {
            mListener.onFrameEnd();
        }
    }

    private void showFrame(int index) {
        mIndex = index;
        FrameDrawable frame = mFrames.get(index);
        try (InputStream in = getContext().getAssets().open(frame.assetPath)) {
            // Decoded on the UI thread at each step; a failed read or decode leaves mBitmap null,
            // so that frame draws nothing but still lasts its duration.
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "frame " + frame.assetPath + ": " + e);
            mBitmap = null;
        }
        invalidate();
        postDelayed(mNextFrame, frame.duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fits the whole image inside the view, keeping its aspect ratio: a 200x100 image in a
        // 400x400 view gets scale min(2, 4) = 2, so it is drawn 400x200 from y = 100 to y = 300.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        mSrc.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mDst.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        canvas.drawBitmap(mBitmap, mSrc, mDst, null);
    }
}
