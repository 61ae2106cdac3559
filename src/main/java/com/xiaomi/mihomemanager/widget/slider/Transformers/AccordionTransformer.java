/*
 * Squeezes each page horizontally towards one edge as it moves away from the centre position.
 */
package com.xiaomi.mihomemanager.widget.slider.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * The leaving page folds towards its left edge while the arriving one unfolds from the right edge.
 */
public class AccordionTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        ViewHelper.setPivotX(view, position < 0 ? 0 : view.getWidth());
        // For example, position -0.25 pins the left edge and scales to 0.75; position 0.25 pins
        // the right edge, also at 0.75.
        ViewHelper.setScaleX(view, position < 0 ? 1f + position : 1f - position);
    }
}
