/*
 * Pages right of centre are shifted back by their offset, so they stay put while pages on the left
 * move normally.
 */
package com.xiaomi.mihomemanager.widget.slider.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class StackTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        ViewHelper.setTranslationX(view,   position < 0 ? 0f : -view.getWidth() * position );
    }
}
