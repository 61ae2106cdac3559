/*
 * Reads and writes the protection switch as one boolean in the default SharedPreferences through
 * Preference. It uses MiHomeApp's context, so callers pass none.
 */
package com.xiaomi.mihomemanager.utils;

import com.xiaomi.mihomemanager.MiHomeApp;

/**
 * Whether the preinstalled apps are protected, i.e. installed again after a wipe; the server
 * sets it (phone/models/ifOpenPreInstalledProtect), off until it does.
 */
public class PreInstallUtils {

    public static boolean getPreInstall() {
        return Preference.getBooleanPref(MiHomeApp.getContext(), Constant.MAIN_PREINSTALL_LOCAL_DATA, false);
    }

    public static void setPreInstall(boolean preInstall) {
        Preference.setBooleanPref(MiHomeApp.getContext(), Constant.MAIN_PREINSTALL_LOCAL_DATA, preInstall);
    }
}
