/*
 * Runs for every page on each scroll frame. onPreTransform first resets rotation, scale, pivot,
 * translation and alpha; then a subclass's onTransform sets only what its effect needs. As a
 * result, no value carries over from an earlier frame or page.
 */
package com.xiaomi.mihomemanager.widget.slider.Transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.view.ViewHelper;

/**
 * Resets a page before each transform. Unless paging is enabled, the page is moved back over the
 * current one, so a transform works on pages that lie on top of each other.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /**
     * position is the page's offset from the current page in page widths: 0 is shown, -1 is one
     * page to the left, 1 one page to the right.
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        // The reset must come first, or a subclass that sets only some properties would inherit
        // leftover values.
        onPreTransform(view, position);
        onTransform(view, position);
    }

    /**
     * True keeps the pager's own sideways movement of the pages.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    private void onPreTransform(View view, float position) {
        ViewHelper.setRotationX(view, 0);
        ViewHelper.setRotationY(view, 0);
        ViewHelper.setRotation(view, 0);
        ViewHelper.setScaleX(view, 1);
        ViewHelper.setScaleY(view, 1);
        ViewHelper.setPivotX(view, 0);
        ViewHelper.setPivotY(view, 0);
        ViewHelper.setTranslationY(view, 0);
        // Cancels the pager's sideways offset. For example, a page at position 0.5 sits half a
        // width to the right and is moved back by half a width.
        ViewHelper.setTranslationX(view, isPagingEnabled() ? 0f : -view.getWidth() * position);
        // Pages a whole width or more away are hidden, since they may lie over the shown one.
        ViewHelper.setAlpha(view, position <= -1f || position >= 1f ? 0f : 1f);
    }
}
