/*
 * Detects a notch from the system property ro.miui.notch, read through SystemPropertiesProxy. On
 * such a device, fullScreenUseStatus calls the window's addExtraFlags through reflection, because
 * it is not a public API. isNotchScreen gates that call. getStatusBarHeight reads the status bar
 * height from the platform's dimension resources.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Window;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.lang.reflect.Method;

/**
 * Notch handling before Android P: MIUI marks a notch with ro.miui.notch=1 and lets a window draw
 * into it through Window.addExtraFlags.
 */
public class NotchUtils {
    private static final String TAG = "NotchUtils";
    /** Window extra flags: use the notch area, in portrait and in landscape. */
    private static final int FLAG_NOTCH_SUPPORT = 0x00000100;
    private static final int FLAG_NOTCH_PORTRAIT = 0x00000200;
    /**
     * The three flags are ORed into one value, 0x700, for a single call.
     */
    private static final int FLAG_NOTCH_LANDSCAPE = 0x00000400;

    public static boolean isNotchScreen() {
        // Defaults to 0 when the property is missing, so such devices count as having no notch. It
        // uses the application context from MiHomeApp, so callers need no context.
        return SystemPropertiesProxy.getInt(MiHomeApp.getContext(), "ro.miui.notch", 0) == 1;
    }

    /**
     * Lets the full-screen window draw into the notch area; nothing to do without a notch.
     */
    public static void fullScreenUseStatus(Activity activity) {
        if (!isNotchScreen()) {
            return;
        }
        try {
            Window window = activity.getWindow();
            // getMethod finds only public methods. Where the window class lacks the method,
            // NoSuchMethodException is caught and logged, and the window stays unchanged.
            Method addExtraFlags = window.getClass().getMethod("addExtraFlags", int.class);
            addExtraFlags.invoke(window, FLAG_NOTCH_SUPPORT | FLAG_NOTCH_PORTRAIT | FLAG_NOTCH_LANDSCAPE);
        } catch (Exception e) {
            Log.e(TAG, "addExtraFlags: " + e);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform defines no such resource.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
