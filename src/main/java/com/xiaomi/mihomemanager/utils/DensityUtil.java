/*
 * Converts between dp and pixels with the current display density and reports the screen width in
 * pixels.
 */
package com.xiaomi.mihomemanager.utils;

import com.xiaomi.mihomemanager.MiHomeApp;

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        final float scale =
                MiHomeApp.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
        // 5px.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        final float scale =
                MiHomeApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 屏幕宽度(像素)
     */
    public static int getScreenWidth() {
        return MiHomeApp.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
