/*
 * Ease-out with overshoot: 0 maps to 0 and 1 maps to 1, but 0.8 gives about 1.046.
 */
package com.xiaomi.mihomemanager.ui.menu;

import android.view.animation.Interpolator;

public class MenuIntercepter implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) ((input - 1) * (input - 1) * (2.7 * (input - 1) + 1.7) + 1);
    }
}
