/*
 * Reads the block state through the public DevicePolicyManager for this app's own package
 * (Device.PACKAGE). Writes through the package manager binder that ActivityThread holds, which it
 * reaches by reflection. Both swallow failures: the read then reports false and the write only
 * logs.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.UserHandle;
import android.util.Log;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.lang.reflect.Method;

/**
 * Whether this app may be uninstalled from the home screen, read from and written to the
 * platform's per-user "block uninstall" state. Writing goes through the hidden
 * IPackageManager.setBlockUninstallForUser and needs the DELETE_PACKAGES permission.
 */
public class PackageUtils {
    private static final String TAG = "PackageUtils";

    public static boolean isMihomemanagerUninstallable() {
        DevicePolicyManager dpm = (DevicePolicyManager) MiHomeApp.getContext()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            // The null admin asks without naming an admin component. The result is inverted
            // because blocked means not uninstallable.
            return !dpm.isUninstallBlocked(null, Device.PACKAGE);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // A failed query counts as not uninstallable.
            return false;
        }
    }

    /**
     * Lifts the uninstall block of packageName for this user, so the home screen offers to
     * uninstall it.
     */
    public static void setPackageUninstallForMiuiHome(String packageName) {
        try {
            // getPackageManager is static, so it is invoked on null.
            Object packageManager = Class.forName("android.app.ActivityThread")
                    .getMethod("getPackageManager").invoke(null);
            // myUserId is hidden, so it is reached by reflection. It gives the user of this
            // process, because the block is stored per user.
            int userId = (Integer) UserHandle.class.getMethod("myUserId").invoke(null);
            Method setBlockUninstall = packageManager.getClass().getMethod("setBlockUninstallForUser",
                    String.class, boolean.class, int.class);
            // false lifts the block. A missing method or a denied permission arrives as an
            // exception and is only logged.
            setBlockUninstall.invoke(packageManager, packageName, false, userId);
        } catch (Exception e) {
            Log.e(TAG, "setBlockUninstallForUser " + packageName + ": " + e);
        }
    }
}
