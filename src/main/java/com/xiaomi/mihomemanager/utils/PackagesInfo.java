/*
 * Wraps a package name. getInstalledApps walks every installed package through MiHomeApp's
 * PackageManager and can leave out the system ones.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.util.ArrayList;

/**
 * An installed package.
 */
public class PackagesInfo {
    private final String packageName;

    private PackagesInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The installed packages; the system ones only when getSysPackages is true.
     */
    public static ArrayList<PackagesInfo> getInstalledApps(boolean getSysPackages) {
        ArrayList<PackagesInfo> apps = new ArrayList<>();
        // Flags 0 asks for no extra details, because only the name is used.
        for (PackageInfo info : MiHomeApp.getPkgManager().getInstalledPackages(0)) {
            // A package without applicationInfo is kept even when system packages are excluded.
            // Updated system apps still carry FLAG_SYSTEM and are excluded too.
            if (!getSysPackages && info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            apps.add(new PackagesInfo(info.packageName));
        }
        return apps;
    }
}
