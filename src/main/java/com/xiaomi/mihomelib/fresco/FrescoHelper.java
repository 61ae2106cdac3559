/*
 * Builds one image load as a chain: with(...) fixes the Context and, for a SimpleDraweeView, the
 * target view; the setters or build(...) add the URL, controller listener and result callback; a
 * load(...) call starts it. Every load ends in load(Uri), which sets a new controller on the
 * target view if there is one and, separately, fetches a decoded bitmap for the IResult if one is
 * set, so both can happen for one load. With neither set, a load does nothing.
 */
package com.xiaomi.mihomelib.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.xiaomi.mihomelib.fresco.listener.IResult;

/**
 * Fresco 加载图片的入口：with(...) 之后链式设置，load(...) 开始加载。
 * 有目标 SimpleDraweeView 时显示到该 view，否则把解码后的 Bitmap 交给 IResult。
 */
public class FrescoHelper {

    private Context mContext;
    private SimpleDraweeView mDraweeView;
    private String mUrl;
    private ControllerListener<? super ImageInfo> mControllerListener;
    private IResult<Bitmap> mResult;

    /**
     * Must run before any load, since every load goes through Fresco's static pipeline and
     * controller builder.
     */
    public static void init(Context context, ImagePipelineConfig config) {
        Fresco.initialize(context, config, null, false);
    }

    public static FrescoHelper with(Context context) {
        return new FrescoHelper(context);
    }

    /**
     * A view that is not a SimpleDraweeView gives only its Context; the image then reaches the
     * caller only through setResult.
     */
    public static FrescoHelper with(View view) {
        FrescoHelper helper = new FrescoHelper(view.getContext());
        if (view instanceof SimpleDraweeView) {
            helper.mDraweeView = (SimpleDraweeView) view;
        }
        return helper;
    }

    private FrescoHelper(Context context) {
        mContext = context;
    }

    public FrescoHelper setControllerListener(ControllerListener<? super ImageInfo> listener) {
        mControllerListener = listener;
        return this;
    }

    public FrescoHelper setUrl(String url) {
        mUrl = url;
        return this;
    }

    public FrescoHelper setResult(IResult<Bitmap> result) {
        mResult = result;
        return this;
    }

    public FrescoHelper build(SimpleDraweeView draweeView) {
        mDraweeView = draweeView;
        return this;
    }

    /**
     * Overwrites any URL given to setUrl, so a later load() reuses this one.
     */
    public void load(String url) {
        mUrl = url;
        load();
    }

    public void load(int resId) {
        load(UriUtil.getUriForResourceId(resId));
    }

    /**
     * Does nothing while no URL has been set.
     */
    public void load() {
        if (mUrl != null) {
            load(Uri.parse(mUrl));
        }
    }

    /**
     * setOldController lets Fresco reuse the controller already on the view instead of building a
     * fresh one.
     */
    private void load(Uri uri) {
        if (mDraweeView != null) {
            mDraweeView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setControllerListener(mControllerListener)
                    .setOldController(mDraweeView.getController())
                    .build());
        }
        if (mResult != null) {
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                    .fetchDecodedImage(ImageRequest.fromUri(uri), mContext);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    if (bitmap != null) {
                        // The pipeline's bitmap is valid only during this callback, so a copy in
                        // the same config is handed out; the executor below delivers it on the UI
                        // thread.
                        mResult.onResult(bitmap.copy(bitmap.getConfig(), false));
                    }
                }

                // Failures are dropped, so the IResult is never told about a failed load.
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }
}
