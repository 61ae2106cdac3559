/*
 * Provides two package-manager lookups. The first checks whether the calling process runs under a
 * given process name, by finding its own pid in the running-process list. The second returns the
 * uid of an installed package.
 */
package com.xiaomi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtils {
	public static boolean isNamedProcess(Context context,String name){
		boolean result = false;
		if(context!=null){
			int currentPid = android.os.Process.myPid();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processInfos = am
					.getRunningAppProcesses();
			// A null process list is treated as a match, so the method returns true without
			// checking the name.
			if (processInfos == null) {
				return true;
			}
			for (ActivityManager.RunningAppProcessInfo processInfo : am
					.getRunningAppProcesses()) {
				if (processInfo.pid == currentPid
						&& ObjectUtils.isEquals(name, processInfo.processName)) {
					return true;
				}
			}
		}
		return result;
	}
	
	public static int getAppUid(Context context, String packageName) {
	    int uid = 0;
	    try {
	        // An unknown package leaves uid at its initial 0.
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
	        uid = ai.uid;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return uid;
	}
}
