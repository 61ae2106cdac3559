/*
 * Hides the system navigation bar in sticky immersive mode, and reads the navigation bar height
 * from the platform's dimension resources.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class NavBarUtil {

    /**
     * Hides the navigation bar; a swipe from the edge shows it for a moment.
     */
    public static void hideNavBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // ORs onto the current flags so that flags set by other code, such as the layout flags of
        // PVersionNotchScreen, stay in place.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int getNavBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such resource, and the height is
        // then 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
