/*
 * Fresco drawee view whose image fades with the view's width. At creation it records the screen
 * width and the width of one cover in a two-column grid. Whenever its size changes, it stretches
 * the top-level drawable to the new bounds. It then sets an alpha based on how far the width has
 * shrunk toward the cover width.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;

public class TranslateDraweeView extends SimpleDraweeView {

    private int mAlpha;
    private int mImageWidth;
    private int mWindowWidth;

    public TranslateDraweeView(Context context) {
        super(context);
        initViewWidth();
    }

    public TranslateDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewWidth();
    }

    public TranslateDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewWidth();
    }

    public TranslateDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initViewWidth();
    }

    @Override
    public void animateTransform(Matrix matrix) {
        // Ignores the supplied matrix and only redraws, so drawee transform animations never move
        // the image; the drawable's bounds come from onSizeChanged instead.
        invalidate();
    }


    /**
     * 按当前宽度设置图片边界和透明度
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable topLevelDrawable = getTopLevelDrawable();
        if (topLevelDrawable != null) {
            topLevelDrawable.setBounds(0, 0, w, h);
            // Linear in w. For example, with a 1080 px screen and a 500 px cover, w=1080 gives 255
            // and w=500 gives 0. For w=790 the result is 255-73950/580 = 255-127 = 128, because
            // the division is integer division.
            int alpha = 255 - (255 * (mWindowWidth - w)) / (mWindowWidth - mImageWidth);
            topLevelDrawable.setAlpha(alpha);
        }
    }

    private void initViewWidth() {
        WindowManager windowService = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowService.getDefaultDisplay().getMetrics(dm);
        //屏幕宽度
        mWindowWidth = dm.widthPixels;
        //封面原始总宽度
        mImageWidth = (int) ((mWindowWidth - (getResources().getDimension(R.dimen.main_grid_interval) + getResources().getDimension(R.dimen.main_grid_margin) * 2)) / 2f);
        mAlpha = 255 * mWindowWidth / (mWindowWidth - mImageWidth);
    }

}
