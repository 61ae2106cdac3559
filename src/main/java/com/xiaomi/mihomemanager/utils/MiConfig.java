package com.xiaomi.mihomemanager.utils;

import com.xiaomi.mihomemanager.model.model4.MiPhoneInfo;
import com.xiaomi.mihomemanager.model.model4.ScreenSaveData;

/**
 * Process-wide configuration, set by MiHomeApp, SplashActivity and the data sync.
 */
public class MiConfig {
    /** The device is a pad (its market name contains "pad"). */
    public static boolean sIsPad;
    /** Requests go to the overseas host. */
    public static boolean sIsOverSea;
    /** The new home and screensaver style is in use. */
    public static boolean sIsNewVersion;
    /** Screensaver settings of the new style. */
    public static ScreenSaveData sScreenData;
    /** Model details of the new style. */
    public static MiPhoneInfo sMiPhoneInfo;
}
