/*
 * Shows a bitmap taken from the Fresco main disk cache, revealed by an animation that widens
 * outward from the vertical center line. setUrl looks up the cached file by a SimpleCacheKey of
 * the URL. On a hit it decodes the file, relayouts to the bitmap size and animates. On a miss,
 * getBitmap loads through FrescoHelper and calls setUrl again from its result. The bitmap and the
 * two rects are shared between the animator callback and onDraw.
 */
package com.xiaomi.mihomemanager.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.xiaomi.mihomelib.fresco.FrescoHelper;
import com.xiaomi.mihomelib.fresco.listener.IResult;

public class FoldMenuView extends SimpleDraweeView {

    private Context context;
    private Bitmap bitmap;
    private Rect srcRect;
    private RectF dstRect;

    public FoldMenuView(Context context) {
        super(context);
        init(context);
    }

    public FoldMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FoldMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        srcRect = new Rect();
        dstRect = new RectF();
        this.context = context;
    }

    public void setUrl(String url) {
        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
        BinaryResource resource = imagePipelineFactory.getMainFileCache().getResource(new SimpleCacheKey(url));
        // The resource is cast to FileBinaryResource to reach its file on disk.
        if (null != resource && null != ((FileBinaryResource) resource).getFile()) {
            bitmap = BitmapFactory.decodeFile(((FileBinaryResource) resource).getFile().getAbsolutePath());
            // requestLayout is needed because onMeasure sizes the view from the bitmap.
            requestLayout();
            startAni();
        } else {
            // not cached yet: download it, then try again
            getBitmap(context, url);
        }
    }

    /**
     * Animates a half-width from 0 to half the bitmap width over 600 ms. With a bitmap 200 wide,
     * the value 50 shows columns 50 to 150 at full height.
     */
    private void startAni() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, bitmap.getWidth() / (float) 2);
        valueAnimator.setDuration(600);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();

                srcRect.set((int) (bitmap.getWidth() / 2 - value), 0, (int) (bitmap.getWidth() / 2 + value), bitmap.getHeight());
                // The destination equals the source, so the visible slice is drawn unscaled in its
                // own position.
                dstRect.set(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
                invalidate();
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first animation frame both rects are empty, so the bitmap draws nothing over
        // what super drew.
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: 1x1 with no bitmap, otherwise exactly the bitmap's pixel
        // size.
        if (null == bitmap) {
            setMeasuredDimension(1, 1);
        } else {
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void getBitmap(final Context context, final String url) {
        FrescoHelper.with(context)
                .setUrl(url)
                .setResult(new IResult<Bitmap>() {
                    @Override
                    public void onResult(Bitmap pResult) {
                        // The delivered bitmap is not used; the callback only repeats the cache
                        // lookup in setUrl.
                        setUrl(url);
                    }
                })
                .load();
    }
}
