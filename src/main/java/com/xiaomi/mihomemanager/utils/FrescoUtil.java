/*
 * Loads remote images into SimpleDraweeView widgets through Fresco, either cropping the decoded
 * bitmap or resizing a view to suit the image. Each public method builds a controller and hands it
 * to the view, which starts the load. The sizing methods attach a controller listener whose
 * onFinalImageSet callback rewrites layout params, so resizing happens later, after decoding, not
 * when the method returns. loadAspectRatioView and loadImageByWidth go through FrescoHelper's
 * builder and cast the drawee's layout params to ConstraintLayout.LayoutParams, so those views
 * must sit in a ConstraintLayout. setSimpleDraweeViewHeight resizes a separate parent view
 * instead.
 */
package com.xiaomi.mihomemanager.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.mihomelib.fresco.FrescoHelper;

public class FrescoUtil {
    /**
     * Shows only a region of the image at url. The postprocessor replaces each decoded bitmap with
     * the showWidth by showHeight rectangle whose top-left corner is at (cutBeginX, cutBeginY),
     * measured in decoded-bitmap pixels. For example, 0, 100, 400, 300 keeps rows 100 to 399 of
     * the first 400 columns.
     */
    public static void getCutedPic(final SimpleDraweeView simpleDraweeView, String url,
                                   final int cutBeginX,
                                   final int cutBeginY,
                                   final int showWidth,
                                   final int showHeight) {
        BasePostprocessor basePostprocessor = new BasePostprocessor() {
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap,
                                                      PlatformBitmapFactory bitmapFactory) {
                // createBitmap copies the region into a new bitmap from Fresco's factory, and the
                // returned reference becomes the processed image that the view shows.
                CloseableReference<Bitmap> bitmapRef =
                        bitmapFactory.createBitmap(sourceBitmap,
                                cutBeginX, cutBeginY,
                                showWidth,
                                showHeight);
                return bitmapRef;
            }
        };
        // The postprocessor is attached to the request itself, so the crop is applied inside the
        // pipeline before the image reaches the view.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(basePostprocessor)
                .build();
        // Passing the view's current controller lets Fresco reuse it where it can. Tap-to-retry
        // lets the user tap the view to reload after a failed load.
        PipelineDraweeController
                controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setTapToRetryEnabled(true)
                .build();

        simpleDraweeView.setController(controller);


    }

    /**
     * Loads url into simpleDraweeView, then resizes parentView, not the drawee, once the final
     * image arrives. The parent becomes imageViewWidth wide and tall enough to keep the image's
     * aspect ratio. The layout params object is fetched now, captured by the listener, and changed
     * and reapplied inside the callback.
     */
    public static void setSimpleDraweeViewHeight(
            final SimpleDraweeView simpleDraweeView,
            final View parentView,
            String url,
            final int imageViewWidth) {
        final ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();

        final BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                // Without image info there is nothing to measure, so the parent keeps its current
                // size.
                if (imageInfo == null) {
                    return;
                }
                int realImageHeight = imageInfo.getHeight();
                int realImageWidth = imageInfo.getWidth();

                layoutParams.width = imageViewWidth;
                // The int product is divided by the float width and the result is truncated. With
                // imageViewWidth 300 and a 600x400 image, 300*400 = 120000, and 120000 / 600 gives
                // a height of 200.
                layoutParams.height =
                        (int) (imageViewWidth * realImageHeight / (float) realImageWidth);
                // setLayoutParams is called again even though the same object was changed, so that
                // the parent requests a new layout.
                parentView.setLayoutParams(layoutParams);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                Log.d("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // A failure is only printed, and the parent keeps its previous size.
                throwable.printStackTrace();
            }
        };

        // The listener is what triggers the resize; setting the controller on the view starts the
        // request.
        PipelineDraweeController controller =
                (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setControllerListener(baseControllerListener)
                        .setUri(Uri.parse(url))
                        .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads url and, once the final image is set, gives the view the image's own pixel width and
     * height so it displays at its intrinsic size. The other listener callbacks do nothing.
     */
    public static void loadAspectRatioView(SimpleDraweeView simpleDraweeView, String url) {
        FrescoHelper.with(simpleDraweeView.getContext())
                .setControllerListener(
                        new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo,
                                    Animatable animatable) {
                                adjustImageLayoutParmas(simpleDraweeView, imageInfo.getWidth(),
                                        imageInfo.getHeight());
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                            }

                            @Override
                            public void onRelease(String id) {
                            }

                            @Override
                            public void onSubmit(String id, Object callerContext) {
                            }
                        })
                .build(simpleDraweeView)
                .load(url);


    }

    /**
     * Writes the raw pixel dimensions into the view's ConstraintLayout params and reapplies them.
     * The cast throws ClassCastException if the view's parent uses any other layout params type.
     */
    private static void adjustImageLayoutParmas(SimpleDraweeView simpleDraweeView, int width,
            int height) {
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) simpleDraweeView
                        .getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        simpleDraweeView.setLayoutParams(layoutParams);
    }

    /**
     * Works like setSimpleDraweeViewHeight but resizes the drawee itself. The width is fixed to
     * width, and the height follows the image's aspect ratio once the final image is set.
     */
    public static void loadImageByWidth(SimpleDraweeView simpleDraweeView, String url, int width) {
        FrescoHelper.with(simpleDraweeView.getContext())
                .setControllerListener(
                        new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo,
                                    Animatable animatable) {
                                ConstraintLayout.LayoutParams layoutParams =
                                        (ConstraintLayout.LayoutParams) simpleDraweeView
                                                .getLayoutParams();
                                layoutParams.width = width;
                                // For example, width 720 with a 1080x1920 image gives 720*1920 =
                                // 1382400, and 1382400 / 1080 = 1280.
                                layoutParams.height = (int) (layoutParams.width *
                                        imageInfo.getHeight() / (float) imageInfo.getWidth());
                                simpleDraweeView.setLayoutParams(layoutParams);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                            }

                            @Override
                            public void onRelease(String id) {
                            }

                            @Override
                            public void onSubmit(String id, Object callerContext) {
                            }
                        })
                .build(simpleDraweeView)
                .load(url);
    }
}
