/*
 * Flips each page about its vertical centre line by 180 degrees per page of offset, hiding any
 * page turned past 90 degrees; position 0.6 gives 108 degrees and alpha 0.
 */
package com.xiaomi.mihomemanager.widget.slider.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FlipHorizontalTransformer extends BaseTransformer{

    @Override
    protected void onTransform(View view, float position) {
        final float rotation = 180 * position;
        ViewHelper.setAlpha(view, rotation > 90f || rotation < -90f ? 0 : 1);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setRotationY(view, rotation);
    }

}
