// Stand-in for the EtsyBlur library: puts a cheap downscaled blur of the content behind a DrawerLayout's drawer while it opens.
package com.ms_square.etsyblur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

public class BlurSupport {
    /** The content is drawn at 1/SCALE size and stretched back with filtering, which blurs it. */
    private static final int SCALE = 8;

    private BlurSupport() {
    }

    public static void addTo(final DrawerLayout drawerLayout) {
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            private boolean mBlurred;
            private Drawable mOwnBackground;

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                if (mBlurred) {
                    return;
                }
                mBlurred = true;
                if (mOwnBackground == null) {
                    mOwnBackground = drawerView.getBackground();
                }
                Bitmap blur = blurBehind(drawerLayout, drawerView);
                if (blur == null) {
                    return;
                }
                BitmapDrawable blurDrawable = new BitmapDrawable(drawerView.getResources(), blur);
                blurDrawable.setFilterBitmap(true);
                // The drawer's own background, if any, stays on top of the blur.
                drawerView.setBackground(mOwnBackground == null ? blurDrawable
                        : new LayerDrawable(new Drawable[]{blurDrawable, mOwnBackground}));
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mBlurred = false;
            }
        });
    }

    /**
     * A small copy of the part of the content that the open drawer covers, or null when nothing is
     * laid out yet.
     */
    private static Bitmap blurBehind(DrawerLayout drawerLayout, View drawerView) {
        View content = null;
        for (int i = 0; i < drawerLayout.getChildCount(); i++) {
            View child = drawerLayout.getChildAt(i);
            if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY) {
                content = child;
                break;
            }
        }
        int width = drawerView.getWidth() / SCALE;
        int height = drawerView.getHeight() / SCALE;
        if (content == null || width <= 0 || height <= 0) {
            return null;
        }
        int gravity = Gravity.getAbsoluteGravity(
                ((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity,
                drawerLayout.getLayoutDirection());
        // A left drawer opens over the content's left edge, a right one over its right edge.
        float left = (gravity & Gravity.RIGHT) == Gravity.RIGHT
                ? drawerLayout.getWidth() - drawerView.getWidth() : 0;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The only blur here is this fixed downscale, stretched back with filtering. EtsyBlur
        // itself blurs with a radius set by its BlurConfig, through RenderScript or a Java
        // fallback.
        canvas.scale(1f / SCALE, 1f / SCALE);
        canvas.translate(content.getLeft() - left, content.getTop() - drawerView.getTop());
        content.draw(canvas);
        return bitmap;
    }
}
