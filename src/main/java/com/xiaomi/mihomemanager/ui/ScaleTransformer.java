/*
 * Shrinks ViewPager pages vertically by their distance from the centre and, when a positive
 * elevation was given, raises each page by that amount.
 */
package com.xiaomi.mihomemanager.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

public class ScaleTransformer implements ViewPager.PageTransformer {
    //页面增加的z轴高度
    private int evaluation;

    public ScaleTransformer(int evaluation) {
        this.evaluation = evaluation;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        //设置缩放比
        float scale = 10 * (float) Math.pow(((10.0f - Math.abs(position)) / 10.0f), 3);
        //缩放比最大为1，最小约为0.49
        if (scale < 5.0) scale = 5.0f;
        // Example: position 1 gives 7.29, log 0.863 and scaleY 0.744. From about 2.06 away, the
        // floor of 5 applies.
        scale = (float) Math.log10(scale);
        page.setScaleY(scale * scale);
        //如果设置了高度
        if (evaluation > 0) {
            ViewCompat.setElevation(page, evaluation);
        }
    }
}
