/*
 * Parses every .apk under the preinstall folders, off the main thread, into a map from package
 * name to APK path. It then answers whether a package's APK carries exactly the certificate set of
 * the "android" system package. init must run first. Until its pool task finishes, sPkgMap is the
 * empty map and every isBrandInstall call returns false.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Finds the preinstalled APKs that can be installed again after a wipe, and tells which of them
 * the device maker signed.
 */
public class SignApkUtil {
    private static final String TAG = "SignApkUtil";
    /** Folders holding the removable preinstalled apps, one sub-folder or APK per app. */
    private static final String[] PREINSTALL_DIRS = {"/system/data-app", "/product/data-app", "/vendor/data-app"};

    /** Package name to the path of its preinstalled APK. */
    public static volatile Map<String, String> sPkgMap = new HashMap<>();

    /**
     * Reads the preinstalled APKs on a pool thread; sPkgMap is replaced when done.
     */
    public static void init() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The map is built in a local variable and assigned to the volatile field only
                // once complete, so a reader sees the old map or the finished one, never a
                // half-filled HashMap.
                sPkgMap = readPreinstalledApks();
                Log.d(TAG, "preinstalled apks: " + sPkgMap.size());
            }
        });
    }

    private static Map<String, String> readPreinstalledApks() {
        Map<String, String> pkgMap = new HashMap<>();
        for (String dir : PREINSTALL_DIRS) {
            File[] entries = new File(dir).listFiles();
            if (entries == null) {
                continue;
            }
            for (File entry : entries) {
                // A sub-folder is read one level deep. A plain file is taken as a lone candidate,
                // and names without the .apk suffix are dropped just below.
                File[] apks = entry.isDirectory() ? entry.listFiles() : new File[]{entry};
                if (apks == null) {
                    continue;
                }
                for (File apk : apks) {
                    if (!apk.getName().endsWith(".apk")) {
                        continue;
                    }
                    // Flags 0 parse only the manifest, and a file that fails to parse gives null
                    // and is skipped. When one package appears in more than one folder, the later
                    // folder in PREINSTALL_DIRS overwrites the earlier path.
                    PackageInfo info = MiHomeApp.getPkgManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
                    if (info != null) {
                        pkgMap.put(info.packageName, apk.getAbsolutePath());
                    }
                }
            }
        }
        return pkgMap;
    }

    /**
     * True when the preinstalled APK of packageName is signed with the device maker's platform
     * certificate (the one of the "android" package).
     */
    public static boolean isBrandInstall(String packageName) {
        String apkPath = sPkgMap.get(packageName);
        if (apkPath == null) {
            return false;
        }
        PackageManager pm = MiHomeApp.getPkgManager();
        PackageInfo apkInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (apkInfo == null || apkInfo.signatures == null || apkInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo platformInfo = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            // Set equality needs the same certificates on both sides. An APK signed with the
            // platform key plus another key, or with only some of several platform keys, gives
            // false.
            return new HashSet<Signature>(Arrays.asList(platformInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(apkInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }
}
