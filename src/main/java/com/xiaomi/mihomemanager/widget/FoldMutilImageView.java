/*
 * A RelativeLayout that shows one remote image through Fresco and, on request, an overlay with two
 * key icons that bob up and down and a button that launches another app. setData loads the image
 * and then either builds the overlay through initShoulderKey, or stops the animation and hides the
 * overlay. The bobbing is a chain of 300 ms animators: each one starts the next, in the opposite
 * direction, when it reaches its end value, and keyAnimator holds the one running now. Detaching
 * from the window cancels the chain, and reattaching restarts it if the overlay is still visible.
 */
package com.xiaomi.mihomemanager.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.Device;

public class FoldMutilImageView extends RelativeLayout {

    private View rootView;
    private SimpleDraweeView simpleDraweeView;
    private ImageView leftKey;
    private ImageView rightKey;
    private ImageView openGameBtn;
    private ValueAnimator keyAnimator;
    private View shoulderKeyCon;

    /**
     * Pixel distance of each leg of the bobbing; with keyIconY 0 the first leg runs from -30 and
     * later legs swing between 0 and 30.
     */
    private int moveSpace = 30;

    /**
     * Baseline translationY of the key icons, which every leg starts or ends at.
     */
    private int keyIconY = 0;

    private Context context;

    public FoldMutilImageView(Context context) {
        this(context, null);
    }

    public FoldMutilImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoldMutilImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setData(boolean showShoulderKey, String imageUrl) {
        // ResizeOptions caps the decoded bitmap at 2048 by 4096 pixels, with a 4096 maximum bitmap
        // size, so large source images are downsampled before display.
        final ImageRequest request = ImageRequestBuilder.
                newBuilderWithSource(Uri.parse(imageUrl)).setResizeOptions(
                new ResizeOptions(2048, 4096, 4096f)).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                setImageRequest(request).build();
        simpleDraweeView.setController(controller);
        if (showShoulderKey) {
            initShoulderKey();
        } else {
            // The animator is stopped before hiding, so no update listener keeps moving icons that
            // are gone.
            clearKeyAnimator();
            // shoulderKeyCon and openGameBtn are looked up only in initShoulderKey, so they are
            // null until the overlay has been shown once. openGameBtn is assigned before
            // shoulderKeyCon, so the single check covers both.
            if (shoulderKeyCon != null) {
                shoulderKeyCon.setVisibility(View.GONE);
                openGameBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the chain only when the overlay is showing and no animator exists, which is the
        // state onDetachedFromWindow leaves behind.
        if (shoulderKeyCon != null && shoulderKeyCon.getVisibility() == View.VISIBLE && keyAnimator == null) {
            startKeyAnim(true, keyIconY - moveSpace, keyIconY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing before super stops the update listener from touching the icons after
        // detachment.
        clearKeyAnimator();
        super.onDetachedFromWindow();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout under this view, and inflate then
        // returns the root, so rootView is this view itself.
        rootView = inflater.inflate(R.layout.normal_effect_image_item, this);
        simpleDraweeView = rootView.findViewById(R.id.normal_image);
    }

    private void initShoulderKey() {
        leftKey = rootView.findViewById(R.id.left_key);
        rightKey = rootView.findViewById(R.id.right_key);
        openGameBtn = rootView.findViewById(R.id.open_game_btn);
        shoulderKeyCon = rootView.findViewById(R.id.shoulderKeyCon);
        // The button launches the app with the fixed package name when Device reports it
        // installed, and otherwise shows a toast message.
        openGameBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Device.isAppInstalled(context, "com.miHoYo.enterprise.HK4E")) {
                    Intent mintent =context.getPackageManager().getLaunchIntentForPackage("com.miHoYo.enterprise.HK4E");
                    context.startActivity(mintent);
                }else {
                    ToastUtils.show(context,"没有安装原神");
                }

            }
        });
        // A running chain is left alone, so repeated setData(true, ...) calls do not restart the
        // bobbing from its first leg.
        if (keyAnimator == null) {
            startKeyAnim(true, keyIconY - moveSpace, keyIconY);
        }
        // Runs after the lookups above, because updateKeyVisible reads those views.
        updateKeyVisible();
    }

    /**
     * Reads the status of key 0 for the left icon and key 1 for the right icon. An icon is hidden
     * once its status is true, and the launch button shows only when both are true. It relies on
     * initShoulderKey having looked up the views first.
     */
    public void updateKeyVisible() {
        boolean leftKeyStatus = Device.getShoulderKeyStatus(context, 0);
        boolean rightKeyStatus = Device.getShoulderKeyStatus(context, 1);
        openGameBtn.setVisibility(leftKeyStatus && rightKeyStatus ? View.VISIBLE : View.GONE);
        leftKey.setVisibility(leftKeyStatus ? View.GONE : View.VISIBLE);
        rightKey.setVisibility(rightKeyStatus ? View.GONE : View.VISIBLE);
        shoulderKeyCon.setVisibility(View.VISIBLE);
    }

    /**
     * isFirst marks a leg that ends at keyIconY. The next leg then runs from keyIconY to keyIconY
     * + moveSpace, and the leg after that comes back.
     */
    private void startKeyAnim(boolean isFirst, int startY, int endY) {
        // Cancelling the previous animator first keeps at most one animator driving the icons,
        // even though each new leg is started from inside the old leg's listener.
        clearKeyAnimator();
        keyAnimator = ValueAnimator.ofFloat(startY, endY);
        keyAnimator.setDuration(300);
        keyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float mVal = (Float) animation.getAnimatedValue();
                leftKey.setTranslationY(mVal);
                rightKey.setTranslationY(mVal);
                // The next leg starts when a frame delivers exactly endY. With keyIconY 0 and
                // moveSpace 30, the legs run -30→0, 0→30, 30→0, 0→30, and so on.
                if (mVal == endY) {
                    if (isFirst) {
                        startKeyAnim(false, keyIconY, keyIconY + moveSpace);
                    } else {
                        startKeyAnim(true, keyIconY + moveSpace, keyIconY);
                    }
                }
            }
        });
        keyAnimator.start();
    }

    /**
     * Safe to call repeatedly. Setting the field to null is what lets onAttachedToWindow and
     * initShoulderKey start a new chain.
     */
    private void clearKeyAnimator() {
        if (keyAnimator != null) {
            keyAnimator.removeAllUpdateListeners();
            keyAnimator.cancel();
            keyAnimator = null;
        }
    }
}
