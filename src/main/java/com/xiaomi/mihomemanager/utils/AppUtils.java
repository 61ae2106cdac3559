/*
 * Static helpers that ask ActivityManager and PackageManager about the running app: whether the
 * current process has a given name, an app's uid, whether the app is in the background, and
 * whether it is debuggable.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 判断是否指定进程名字的进程
     *
     * @param context
     * @param processName
     * @return
     */
    public static boolean isNamedProcess(Context context, String processName) {
        // A null context is never treated as a match.
        if (context == null)
            return false;
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list counts as a match, so callers go ahead as if they were in the named
        // process.
        if (manager.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : manager
                .getRunningAppProcesses()) {
            // Only the entry with this process's own pid is compared, with the names checked
            // through ObjectUtils.isEquals.
            if (process.pid == pid && ObjectUtils.isEquals(processName, process.processName)) {
                return true;
            }
        }

        return false;
    }

    public static int getAppUid(Context context, String pkgname) {
        // Stays 0 when the package is not installed, because NameNotFoundException is swallowed.
        int uid = 0;
        try {
            uid = context.getPackageManager().getApplicationInfo(pkgname, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return uid;
    }

    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Starts as true, so an app with no matching process entry is reported as background.
        boolean background = true;
        for (ActivityManager.RunningAppProcessInfo appProcess : am
                .getRunningAppProcesses()) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // 前台或可见的进程不算后台，以最后一个匹配的进程为准
                background = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return background;
    }

    public static boolean isDebug(Context context) {
       boolean debug = false;
        try{
            ApplicationInfo info= context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags; any exception leaves the
            // result false.
            debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch(Exception e){

        }
        return debug;
    }
}
