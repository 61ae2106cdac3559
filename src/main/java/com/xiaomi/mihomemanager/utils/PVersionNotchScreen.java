/*
 * Uses the public cutout API instead of window extra flags, so the window draws into the cutout
 * and behind the status bar. The layoutInDisplayCutoutMode field exists only from API 28, so
 * callers must check the version first.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Notch and cutout handling on Android P and later.
 */
public class PVersionNotchScreen {

    /**
     * Lays the full-screen window out under the display cutout.
     */
    public static void fullScreenUseStatus(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // SHORT_EDGES lets content reach into a cutout on the short edges of the screen, in
        // portrait and landscape.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The changed params take effect only once they are set back on the window.
        window.setAttributes(lp);
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN places content behind the status bar. LAYOUT_STABLE keeps the insets
        // steady while the bars hide and show.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
