/*
 * Gathers device, display, locale and package facts into public static fields, offers
 * external-storage and network checks, and wipes user data back to a preset state. init must run
 * before the fields, getFullInfo or isInstalled are useful. It fills screen attributes, then
 * system properties, then this app's package details, then snapshots the installed-package list.
 * deleteUserData clears media folders, the call log, messages, and lock, theme and owner settings.
 * It also removes or reinstalls packages using the preset map held by the application class and
 * the allowed list from the manager service.
 */
package com.xiaomi.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihomemanager.MiHomeApp;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class Device {
    /**
     * Installed packages are captured once in init; isInstalled searches only this snapshot, so
     * later installs or removals are not seen.
     */
    private static List<PackageInfo> pList;
    
    public static int DISPLAY_HEIGHT;
    public static int DISPLAY_WIDTH;
    public static String DISPLAY_RESOLUTION;
    public static int DISPLAY_DENSITY;
    /**
     * String fields start empty and numeric ones at zero until init fills them.
     */
    public static String MODEL = "";
    public static String DEVICE = "";
    public static String PRODUCT= "";
    public static String BOARD = "";
    public static String HARDWARE = "";
    public static String MANUFACTURER = "";
    public static String BRAND = "";
    public static String BUILD_TYPE = "";
    public static String SYSTEM_VERSION = "";
    public static String RELEASE = "";
    public static String PACKAGE = "";
    public static String PACKAGE_VERSION_STRING = "";
    public static int PACKAGE_VERSION;
    public static String COUNTRY = "";
    public static String LANGUAGE = "";
    public static int SDK_VERSION;
    public static String CARRIER = "";
    public static boolean IS_MIUI;
    public static String UUID = "";
    public static boolean IS_SYSTEM_SHOP;
    public static String IMEI = "";
    public static String CHANNEL_ID = "";
    public static String SN = "";
    public static String SERIAL_NO = "";
    private static final String KEY_INSTALL_TIME = "installTime";

    public static void init(Context ctx){
    	acquireScreenAttr(ctx);
    	acquireSystemInfo(ctx);
    	acquirePackageInfo(ctx);
    	pList = ctx.getPackageManager().getInstalledPackages(0);
    }
    
    public static String getFullInfo(){
        // Appends the collected values, except the serial numbers and package name, with no
        // separators, so the fields cannot be split apart again from the result.
        StringBuilder info = new StringBuilder();
        info.append(DISPLAY_RESOLUTION);
        info.append(DISPLAY_WIDTH);
        info.append(DISPLAY_HEIGHT);
        info.append(DISPLAY_DENSITY);
        info.append(MODEL);
        info.append(DEVICE);
        info.append(PRODUCT);
        info.append(BOARD);
        info.append(HARDWARE);
        info.append(MANUFACTURER);
        info.append(BRAND);
        info.append(BUILD_TYPE);
        info.append(SDK_VERSION);
        info.append(SYSTEM_VERSION);
        info.append(RELEASE);
        info.append(IS_MIUI);
        info.append(PACKAGE_VERSION);
        info.append(PACKAGE_VERSION_STRING);
        info.append(IS_SYSTEM_SHOP);
        info.append(COUNTRY);
        info.append(LANGUAGE);
        info.append(CARRIER);
        info.append(UUID);
        info.append(IMEI);
        info.append(CHANNEL_ID);
        return info.toString();
        
    }
    
	private static void acquireScreenAttr(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		DISPLAY_HEIGHT = dm.heightPixels;
		DISPLAY_WIDTH = dm.widthPixels;
		// Height comes first, so a 1080 by 1920 portrait display gives "1920*1080".
		DISPLAY_RESOLUTION = DISPLAY_HEIGHT + "*" + DISPLAY_WIDTH;
		DISPLAY_DENSITY = dm.densityDpi;
	}
	
	private static void acquireSystemInfo(Context context){
		MODEL = Build.MODEL;
        DEVICE = Build.DEVICE;
        PRODUCT= Build.PRODUCT;
        BOARD= Build.BOARD;
        HARDWARE= Build.HARDWARE;
        MANUFACTURER= Build.MANUFACTURER;
        BRAND= Build.BRAND;
        BUILD_TYPE= Build.TYPE;
        SN = Build.SERIAL;
        RELEASE= Build.VERSION.RELEASE;
        SYSTEM_VERSION= Build.VERSION.INCREMENTAL;
        SDK_VERSION= Build.VERSION.SDK_INT;
        IS_MIUI = isMiui(context);
        SERIAL_NO = getSerialNo();
        COUNTRY = Locale.getDefault().getCountry();
        LANGUAGE = Locale.getDefault().getLanguage();
        // From Android M on, the identifier of slot 0 is requested explicitly; earlier releases
        // use the single-slot call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	IMEI = ((TelephonyManager)MiHomeApp.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(0);
        }else{
		    IMEI = ((TelephonyManager)MiHomeApp.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
	}
	
	private static String getSerialNo(){
		Class<?> c = null;
		try {
			c = Class.forName("android.os.SystemProperties");
		} catch (Exception ignored) {
		}
		String serial = null;
		if (c != null) {
			try {
				Method get = c.getMethod("get", String.class);
				// Reads the system property through reflection; any failure, including a missing
				// class, yields null.
				serial = (String) get.invoke(c, "permanent.hw.custom.serialno");
			} catch (Exception ignored) {
			}
		}
		return serial;
	}
	private static void acquirePackageInfo(Context context){
    	PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo pkgInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			PACKAGE = pkgInfo.packageName;
	        PACKAGE_VERSION = pkgInfo.versionCode;
			PACKAGE_VERSION_STRING = pkgInfo.versionName;
			// True when this app is installed as a system application.
			IS_SYSTEM_SHOP = (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
		            PackageManager.GET_META_DATA);
			// The channel comes from the manifest meta-data entry named channel.
			CHANNEL_ID = appInfo.metaData.getString("channel");
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be found, the version fields fall back to 0, empty
			// and false, while PACKAGE and CHANNEL_ID keep their previous values.
			PACKAGE_VERSION = 0;
			PACKAGE_VERSION_STRING = "";
			IS_SYSTEM_SHOP =false;
		}
	}

	private static boolean isMiui(Context context) {
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // MIUI is detected only by the cloud service package being present with the system
            // flag; absence counts as not MIUI.
            PackageInfo pkgInfo = packageManager.getPackageInfo("com.miui.cloudservice", 0);
            result =  (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取手机联网的ip
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                // Interfaces that are down are skipped and the first non-loopback IPv4 address
                // found is returned. IPv6 addresses are ignored, and null comes back when nothing
                // matches or the interface list cannot be read.
                if (!intf.isUp()) continue;
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    
    public static boolean isSDCardUnavailable() {
        String status = Environment.getExternalStorageState();
        // Only a removed card counts as unavailable; other unmounted states are covered by
        // isSDCardBusy.
        return status.equals(Environment.MEDIA_REMOVED);
    }

    public static boolean isSDCardBusy() {
        String status = Environment.getExternalStorageState();
        return !status.equals(Environment.MEDIA_MOUNTED);
    }
    
    public static boolean isSDCardFull() {
        // Full means at most 100 * 1024 = 102400 usable bytes, as computed by
        // getSDCardAvailableBytes.
        return getSDCardAvailableBytes() <= (100 * 1024);
    }
    
    public static boolean isSDCardUseful() {
        return !isSDCardBusy() && !isSDCardFull() && !isSDCardUnavailable();
    }
    
    public static long getSDCardAvailableBytes() {
        if (isSDCardBusy()) {
            return 0;
        }

        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Four blocks are held back from the count: 1000 free blocks of 4096 bytes give 996 * 4096
        // = 4079616 bytes. With fewer than four free blocks the result is negative, which
        // isSDCardFull still treats as full.
        return (availableBlocks - 4) * blockSize;
    }

    public static String getSDCardPath() {
        // Returns null unless external storage is mounted.
        if (!isSDCardAvailable()) {
            return null;
        }
        // 得到sd卡的目录
        File sdcardDir = Environment.getExternalStorageDirectory();
        return sdcardDir.getPath();
    }

    public static boolean isSDCardAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
    
    public static boolean isInstalled(String pkgName) {
        boolean result = false;
        if (pList != null) {
            for (PackageInfo p : pList) {
                // A null name never matches, and the answer is false whenever init has not yet
                // filled the snapshot.
                if (pkgName != null && pkgName.equals(p.packageName)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static String getRegion() {
        String result = "unknown";
        // Below KitKat the result is "unknown"; from KitKat on it is the property value, or null
        // if the reflective read fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = null;
            try {
                Class<?> clz = Class.forName("android.os.SystemProperties");
                Method method = clz.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                result = (String) method.invoke(clz, "ro.miui.region");
            } catch (Throwable t) {
            }
        }
        return result;
    }

    public static void deleteUserData(Context context, PackageManagement packageManagement) {
        context.sendBroadcast(new Intent("com.android.systemui.taskmanager.Clear"));

        // delete the user data
        String destrDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // DCIM goes through deleteFolderFile while the other media folders go through deleteFile;
        // both are given paths under the external storage root.
        FileUtils.deleteFolderFile(destrDir + "/DCIM/", false);
        FileUtils.deleteFile(destrDir + "/Music/", null);
        FileUtils.deleteFile(destrDir + "/Pictures/", null);
        FileUtils.deleteFile(destrDir + "/Movies/", null);
        FileUtils.deleteFile(destrDir + "/DuoKan/", null);

        ContentResolver resolver = MiHomeApp.getContext().getContentResolver();
        // Clears every call-log entry by passing no selection.
        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);

        // remove packages outside the preset and allowed lists, reinstall missing preset ones
        HashMap<String, Boolean> su = new HashMap<String, Boolean>();
        for (String pkgName : MiHomeApp.sPkgMap.keySet()) {
            su.put(pkgName, false);
        }
        List<PackagesInfo> thirdPartList = new ArrayList<PackagesInfo>();
        List<PackagesInfo> packageList = PackagesInfo.getInstalledApps(false);
        IPackageInstallObserver packageInstallObserver = new PackageManagement.PackageInstallObserver();
        IPackageDeleteObserver packageDeleteObserver = new PackageManagement.PackageDeleteObserver();
        // Deletion and the installed marks depend on the allowed list from the manager service.
        // When that list is missing, no package is removed and every preset package stays false,
        // so all of them are reinstalled below.
        if (MiHomeManagerService.sSettingInfo != null && MiHomeManagerService.sSettingInfo.packageList != null) {
            for (PackagesInfo pk : packageList) {
                // A package is removed only when it is not this app, not in the preset map and not
                // in the allowed list; removal applies to all users.
                if (!TextUtils.equals(pk.getPackageName(), Device.PACKAGE) && !MiHomeApp.sPkgMap.containsKey(pk.getPackageName()) &&
                        !MiHomeManagerService.sSettingInfo.packageList.contains(pk.getPackageName())) {
                    packageManagement.deletePackage(MiHomeApp.getPkgManager(), pk.getPackageName(),
                            packageDeleteObserver, PackageManager.DELETE_ALL_USERS);
                }
                if (MiHomeApp.sPkgMap.containsKey(pk.getPackageName()))
                    su.put(pk.getPackageName(), true);
            }
        }

        int installFlags = 0;
        // Replace-existing lets a preset package install over any copy already present.
        installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;

        for (Map.Entry<String, Boolean> entry : su.entrySet()) {
            if (!entry.getValue()) {

                String packageName = entry.getKey();
                // The preset map's value is the package file path, turned into a file URI for
                // installation.
                String packagePath = MiHomeApp.sPkgMap.get(packageName);
                packageManagement.installPackage(MiHomeApp.getPkgManager(),
                        Uri.parse("file://" + packagePath),
                        packageInstallObserver, installFlags, packageName);
            }
        }

        Settings.System.getInt(context.getContentResolver(), "screensaver_activate_mode", 1);
        // Lock data is cleared next, followed by the theme and font-size resets.
        new MihomeActivityManager(MiHomeApp.getContext()).deleteLockData(context);

        ThemeUtil.reset();
        SettingUtil.resetFontSize();

        LockPatternUtils.clearOwnerInfo(MiHomeApp.getContext());
        // The owner_info_changed broadcast is sent only after the owner info has been cleared.
        context.sendBroadcast(new Intent("owner_info_changed"));

        // SMS write access is switched on when it is off, before messages are deleted.
        if(!SmsUtil.isWriteEnabled(MiHomeApp.getContext())) {
            SmsUtil.setWriteEnabled(context, true);
        }
        SmsUtil.deleteSMS();
    }
}
