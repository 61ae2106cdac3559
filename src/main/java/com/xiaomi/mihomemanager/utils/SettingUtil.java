/*
 * Resets the device to normal UI mode type 1 and font scale 1 through hidden activity manager
 * calls reached by reflection, also recording the scale under a system setting. When the current
 * mode type is already 1 it returns without writing anything, and any failure is only printed.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.res.Configuration;
import android.provider.Settings;

import com.xiaomi.mihomemanager.MiHomeApp;

public class SettingUtil {
    private static final String 	UI_MODE_SCALE						= "ui_mode_scale";

    public static void resetUiModel() {
        try {
            int scale = 1;
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Object am = activityManagerNativeClass.getMethod("getDefault").invoke(activityManagerNativeClass);
            Configuration config = (Configuration) am.getClass().getMethod("getConfiguration").invoke(am);
            // Only the type bits are compared and night bits are ignored, e.g. uiMode 0x21 masks
            // to 1 and returns early.
            int uiMode = config.uiMode & Configuration.UI_MODE_TYPE_MASK;
            if (uiMode == scale){
                return;
            }

            Settings.System.putInt(MiHomeApp.getInstance().getContentResolver(), UI_MODE_SCALE, scale);
            // The font scale is reset only on this path, so a changed font scale alone is left as
            // it is.
            config.fontScale = 1;
            // Keeps the night bits and puts type 1 in place, e.g. 0x23 becomes 0x21.
            config.uiMode = (config.uiMode & ~Configuration.UI_MODE_TYPE_MASK) | scale;
            am = activityManagerNativeClass.getMethod("getDefault").invoke(activityManagerNativeClass);
            activityManagerNativeClass.getMethod("updatePersistentConfiguration", Configuration.class).invoke(am,config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
