/*
 * Gathers device, screen, system and package facts into public static fields, and offers helpers
 * for storage, network address, region, battery charging control and shoulder keys. init fills the
 * fields in a fixed order: screen metrics, then system values, then package data. Later readers
 * such as getFullInfo and getRegion use those shared fields, so they see empty or default values
 * until init has run. getRegion walks a fixed chain of overrides and fallbacks. The two battery
 * methods compare a level with BATTERY_MAX and BATTERY_MIN. Before Android 12 they toggle charging
 * through a system property; from Android 12 on they use a reflective charger call.
 */
package com.xiaomi.mihomemanager.utils;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import miui.accounts.ExtraAccountManager;
import miui.hardware.shoulderkey.ShoulderKeyManager;

import miuix.core.util.SystemProperties;

/**
 * Description: There are some methods used to fatch device info
 *
 */
public class Device {
    public static String MANUFACTURER = "";

    // about screen
    public static String DISPLAY_RESOLUTION;

    public static int DISPLAY_HEIGHT;

    public static int DISPLAY_WIDTH;

    public static int DISPLAY_DENSITY;

    // about system
    public static boolean IS_MIUI;

    public static boolean IS_FOLD_DEVICE;

    public static int SDK_VERSION;

    public static String SYSTEM_VERSION = "";

    public static String RELEASE = "";

    public static String MODEL = "";

    // about device/product/board
    public static String DEVICE = "";

    public static String PRODUCT = "";

    public static String BOARD = "";

    public static String HARDWARE = "";

    public static String BRAND = "";

    public static String BUILD_TYPE = "";

    public static String SERIAL_NO = "";

    public static String CARRIER = "";

    // about pacakge
    public static String PACKAGE = "";

    public static int PACKAGE_VERSION;

    public static String PACKAGE_VERSION_STRING = "";

    // about region
    public static String COUNTRY = "";

    // about language
    public static String LANGUAGE = "";

    /**
     * True when this app's own package carries the system flag; acquirePackageInfo sets it, and it
     * stays false when that package lookup fails.
     */
    public static boolean IS_SYSTEM_SHOP;

    public static String UUID = "";

    public static Account ACCOUNT = null;

    /**
     * Charging limits in battery percent. At or above 75, charging is stopped. Below 40 in
     * setBatteryPolicy, or at 40 or less in checkBattery, charging is resumed. Levels in between
     * leave the charger as it is.
     */
    public static final int BATTERY_MAX = 75;
    public static final int BATTERY_MIN = 40;

    public static String SN = "";

    /**
     * Kept as is below Android 8.0, and restored when the telephony lookup returns a null or empty
     * value.
     */
    public static String IMEI = "866794000000000";

    public static String ANDROID_ID = "";

    public static String CHANNEL_ID = "";

    public static String MARKET_NAME = "";

    /**
     * Marked volatile so that a write on one thread is seen by readers on other threads; nothing
     * in this class writes it.
     */
    public static volatile boolean isHeadset = false;

    private static final String KEY_INSTALL_TIME = "installTime";

    public static final int LEFT_SHOULDER_KEY = 0;
    public static final int RIGHT_SHOULDER_KEY = 1;

    // shoulder key switch status.
    public static final int SHOULDER_KEY_CLOSE = 0;
    public static final int SHOULDER_KEY_OPEN = 1;

    /**
     * Set through setRegion; when non-empty, it wins in getRegion over every source except the
     * model check.
     */
    public static String REGION = "";
    /**
     * Must run before any of the public fields are read, since until then they hold only their
     * initial values.
     */
    public static void init(Context app) {

        acquireScreenAttr(app);
        acquireSystemInfo(app);
        acquirePackageInfo(app);
    }

    /**
     * Joins the fields with no separator, so values run together: a 1080 by 2400 screen starts the
     * result as "2400*108010802400". Before init, DISPLAY_RESOLUTION is null and appears as the
     * text "null".
     */
    public static String getFullInfo() {
        return DISPLAY_RESOLUTION + DISPLAY_WIDTH + DISPLAY_HEIGHT + DISPLAY_DENSITY + MODEL + DEVICE + PRODUCT + BOARD + HARDWARE +
                MANUFACTURER + BRAND + BUILD_TYPE + SDK_VERSION + SYSTEM_VERSION + RELEASE + IS_MIUI + PACKAGE_VERSION +
                PACKAGE_VERSION_STRING + IS_SYSTEM_SHOP + COUNTRY + LANGUAGE + CARRIER + UUID + IMEI + CHANNEL_ID;
    }

    /**
     * Real metrics include the system bars. The resolution string puts height first, so 2400 high
     * and 1080 wide gives "2400*1080".
     */
    private static void acquireScreenAttr(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //noinspection ConstantConditions
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        DISPLAY_HEIGHT = displayMetrics.heightPixels;
        DISPLAY_WIDTH = displayMetrics.widthPixels;
        DISPLAY_RESOLUTION = DISPLAY_HEIGHT + "*" + DISPLAY_WIDTH;
        DISPLAY_DENSITY = displayMetrics.densityDpi;
    }

    @SuppressLint("MissingPermission")
    private static void acquireSystemInfo(Context context) {
        // A non-empty "show_model" preference replaces the build model. getRegion compares MODEL,
        // so this override can also change the region.
        String showModel = Preference.getStringPref(MiHomeApp.getContext(), "show_model", "");
        if (!TextUtils.isEmpty(showModel)) {
            MODEL = showModel;
        } else {
            MODEL = android.os.Build.MODEL;
        }
        MARKET_NAME =  SystemProperties.get("ro.product.vendor.marketname");
        DEVICE = android.os.Build.DEVICE;
        PRODUCT = android.os.Build.PRODUCT;
        BOARD = android.os.Build.BOARD;
        HARDWARE = android.os.Build.HARDWARE;
        MANUFACTURER = android.os.Build.MANUFACTURER;
        BRAND = android.os.Build.BRAND;
        BUILD_TYPE = android.os.Build.TYPE;
        SN = Build.SERIAL;
        RELEASE = android.os.Build.VERSION.RELEASE;
        SYSTEM_VERSION = android.os.Build.VERSION.INCREMENTAL;
        SDK_VERSION = android.os.Build.VERSION.SDK_INT;
        IS_MIUI = isMiui(context);
        SERIAL_NO = getSerialNo();
        COUNTRY = Locale.getDefault().getCountry();
        LANGUAGE = Locale.getDefault().getLanguage();
        // Android8.0以后使用getImei
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            // Below Android 8.0 this step is skipped and IMEI keeps its earlier value; a null or
            // empty result here falls back to the default at the check below.
            TelephonyManager tm = (TelephonyManager)MiHomeApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = tm.getImei();
        }
        if(TextUtils.isEmpty(IMEI)){
            IMEI = "866794000000000";
        }
        ACCOUNT = ExtraAccountManager.getXiaomiAccount(context);
        IS_FOLD_DEVICE = isFoldDevice(context);
        ANDROID_ID = getAndroidId();
    }

    private static String getAndroidId() {
        ANDROID_ID = Settings.System.getString(MiHomeApp.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return ANDROID_ID;
    }

    /**
     * Reads the property through the hidden SystemProperties class by reflection. Its get method
     * is static, so invoking it with a null receiver works. Returns null when the class or the
     * call cannot be reached, and the error is only logged.
     */
    private static String getSerialNo() {
        Class<?> c = null;
        Object systemProperties = null;
        String serial = null;
        try {
            c = Class.forName("android.os.SystemProperties");
        }
        catch (Exception e) {
            Log.e("Device", e.toString());
        }
        if (null != c) {
            try {
                serial = (String)c.getMethod("get", String.class).invoke(systemProperties, "permanent.hw.custom.serialno");
            }
            catch (Exception e) {
                Log.e("Device", e.toString());
            }
        }
        return serial;
    }

    /**
     * Fills the package fields for this app. If the lookup fails, the version fields are reset and
     * the method returns before PACKAGE and CHANNEL_ID are set; getRegion then loads CHANNEL_ID on
     * demand.
     */
    private static void acquirePackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            PACKAGE_VERSION = 0;
            PACKAGE_VERSION_STRING = "";
            IS_SYSTEM_SHOP = false;
            return;
        }
        PACKAGE = packageInfo.packageName;
        PACKAGE_VERSION = packageInfo.versionCode;
        PACKAGE_VERSION_STRING = packageInfo.versionName;
        IS_SYSTEM_SHOP = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        CHANNEL_ID = ChannelUtil.getChannel();
    }

    /**
     * Treats the device as the vendor system only when the cloud service package is installed as a
     * system app. A user-installed copy or a missing package gives false.
     */
    private static boolean isMiui(Context context) {
        String cloudServiceName = "com.miui.cloudservice";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(cloudServiceName, 0);
            return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Device", e.toString());
        }
        return false;
    }

    /**
     * Returns the first non-loopback IPv4 address in enumeration order, so with several active
     * interfaces the result depends on their order. IPv6 addresses are skipped. Returns null when
     * no address qualifies or listing the interfaces fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress address = enumIpAddr.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("Device", ex.toString());
        }
        return null;
    }

    /**
     * Only the removed state counts here; other not-mounted states, such as unmounted or checking,
     * return false.
     */
    public static boolean isSDCardUnavailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);
    }

    /**
     * Any state other than mounted counts as busy, including a read-only mount.
     */
    public static boolean isSDCardBusy() {
        return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Full means 100 * 1024 = 102400 bytes or fewer remain. A busy card reports 0 available bytes
     * and so also counts as full.
     */
    public static boolean isSDCardFull() {
        return (getSDCardAvailableBytes() <= 100 * 1024);
    }

    public static boolean isSDCardUseful() {
        return !isSDCardBusy() && !isSDCardFull() && !isSDCardUnavailable();
    }

    /**
     * Four blocks are held back from the count: with 4096-byte blocks and 1000 available, it
     * returns 996 * 4096 = 4079616 bytes.
     */
    public static long getSDCardAvailableBytes() {
        if (isSDCardBusy()) {
            return 0;
        }

        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong() - 4;
        return availableBlocks * blockSize;
    }

    public static String getSDCardPath() {
        if (!isSDCardAvailable()) return null;
        File path = Environment.getExternalStorageDirectory();
        return path.getPath();
    }

    public static boolean isSDCardAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    public static void setRegion(String region) {
        REGION = region;
    }

    /**
     * Resolves the region in a fixed order: a hard-coded result for one model, then REGION, then
     * the "show_region" and "oversea_channel" preferences, then the channel. For the three listed
     * channels it tries the region system property and then the country of the first configured
     * locale. Any other channel value is returned as the region itself.
     */
    public static String getRegion() {
        if("A201XM".equals(MODEL)){
            return "jpyys";
        }
        if (!TextUtils.isEmpty(REGION)) {
            return REGION;
        }
        String showRegion = Preference.getStringPref(MiHomeApp.getContext(), "show_region", "");
        if (!TextUtils.isEmpty(showRegion)) {
            return showRegion;
        }

        String region = Preference.getStringPref(MiHomeApp.getContext(), "oversea_channel", "");
        if (!TextUtils.isEmpty(region)) {
            return region;
        }

        // Loaded here in case init has not run or its package lookup failed.
        if (TextUtils.isEmpty(CHANNEL_ID)) {
            CHANNEL_ID = ChannelUtil.getChannel();
        }

        if ("offline".equalsIgnoreCase(CHANNEL_ID)
            || "mihome".equalsIgnoreCase(CHANNEL_ID)
            || "padpackage".equalsIgnoreCase(CHANNEL_ID)) {

            String regionName = null;

            try {
                // SystemProperties is hidden, so it is reached by reflection. get is static, so
                // the Class object passed as receiver is ignored.
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                regionName = (String) get.invoke(systemProperties, "ro.miui.region");
                if (!TextUtils.isEmpty(regionName)) {
                    return regionName;
                }

            } catch (Exception e) {
                Log.e("Device", e.toString());
            }

            try {
                Locale locale = null;
                // From Android 7.0 the first entry of the locale list is used; earlier versions
                // expose only the single locale field.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    LocaleList locales = MiHomeApp.getContext().getResources().getConfiguration().getLocales();
                    locale =locales.get(0);
                } else {
                    locale = MiHomeApp.getContext().getResources().getConfiguration().locale;
                }

                if (locale != null) {
                    // The country is an empty string when the locale has none, and that empty
                    // value is returned as is.
                    return locale.getCountry();
                }
            } catch (Exception e) {
                Log.e("Device", e.toString());
            }

            // Reached only when the property lookup gives nothing and the locale is null or its
            // lookup throws; regionName is then null or empty.
            return regionName;
        }
        return CHANNEL_ID;
    }


    public static void setMODEL(String model) {
        MODEL = model;
    }

    public static void appLock(){
        MemoryCheckManager.getInstance(MiHomeApp.getContext()).bindMemoryCheckService(null);//上锁
    }

    /**
     * Reads the sticky battery broadcast without registering a receiver. Any non-zero plug type
     * means charging. A missing extra defaults to -1, which also counts as charging.
     */
    public static boolean isCharging(){
        Intent batteryStatus = MiHomeApp.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged != 0;
    }

    /**
     * Capacity in percent, read fresh on every call.
     */
    private static int getCurrentBattery(){
        BatteryManager batteryManager = (BatteryManager) MiHomeApp.getContext().getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Reads the level up to three times, so each comparison may see a different value. Charging is
     * stopped only while plugged in at 75 or more, and resumed only below 40. At exactly 40 this
     * method only logs, whereas checkBattery would resume charging.
     */
    public static void setBatteryPolicy(){
        FileUtils.writeLogInfo2File("battery","【 setBatteryPolicy 】"+getCurrentBattery() +" _ "+BATTERY_MAX+ " _ "+BATTERY_MIN + " _ ");
        if(isCharging() && getCurrentBattery() >= BATTERY_MAX){//停止充电
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){//安卓12
                setBatteryPolicyOverAndroidR(false);//true、打开充电；false、停止充电
            }else{//低于安卓12
                SystemPropertiesProxy.set("vendor.charge.mishow.ctl","false");
            }

        }else if((getCurrentBattery() < BATTERY_MIN)){//开始充电
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){//安卓12
                setBatteryPolicyOverAndroidR(true);//true、打开充电；false、停止充电
            }else{//低于安卓12
                SystemPropertiesProxy.set("vendor.charge.mishow.ctl","true");
            }

        }else{
            Log.d("charging","unknow");
        }

    }

    /**
     * Acts on the level the caller passes and does not check the plug state. 75 or more stops
     * charging, 40 or less resumes it, and 41 to 74 changes nothing, which holds the level between
     * the two limits.
     */
    public static void checkBattery(int batteryLevel){
        FileUtils.writeLogInfo2File("battery","checkBattery:"+"  level:"+batteryLevel+"  SDK:"+android.os.Build.VERSION.SDK_INT + "  BATTERY_MAX:"+BATTERY_MAX+"  BATTERY_MIN:"+BATTERY_MIN);
        if(batteryLevel >= BATTERY_MAX){//停止充电
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){//安卓12
                setBatteryPolicyOverAndroidR(false);//true、打开充电；false、停止充电
            }else{//低于安卓12
                SystemPropertiesProxy.set("vendor.charge.mishow.ctl","false");
            }

        }else if(batteryLevel <= BATTERY_MIN){//开始充电
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){//安卓12
                setBatteryPolicyOverAndroidR(true);//true、打开充电；false、停止充电
            }else{//低于安卓12
                SystemPropertiesProxy.set("vendor.charge.mishow.ctl","true");
            }

        }
    }

    //设置打开充电、停止充电
    private static void setBatteryPolicyOverAndroidR(boolean isOpenCharging) {
        // Obtains Class.forName and getDeclaredMethod through reflection on Class itself. It then
        // asks the runtime to exempt members matching the prefix "L" from hidden-API checks before
        // calling the charger class. The charger call gets "0" to resume or "1" to suspend input,
        // on a fresh instance. Failures are logged and written to the battery log file; nothing is
        // thrown to the caller.
        FileUtils.writeLogInfo2File("battery", "miui.util.IMiCharge:  setInputSuspendState（" + ((isOpenCharging)?"0":"1") + "）");
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);

            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
            Object sVmRuntime = getRuntime.invoke(null);
            setHiddenApiExemptions.invoke(sVmRuntime, new Object[]{new String[]{"L"}});

            Class miChargeClazz = ReflectUtil.forName("miui.util.IMiCharge");
            Method getMiChargeInstance = miChargeClazz.getDeclaredMethod("setInputSuspendState", String.class);
            getMiChargeInstance.invoke(miChargeClazz.newInstance(), (isOpenCharging)?"0":"1");//0、恢复充电；1、暂停充电

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            Log.e("Device", e.toString());
            FileUtils.writeLogInfo2File("battery", "miui.util.IMiCharge:  setInputSuspendState（" + ((isOpenCharging)?"0":"1") + "）  Exception:" + e);
        } catch (Throwable e) {
            Log.e("[error]", "reflect bootstrap failed:", e);
            FileUtils.writeLogInfo2File("battery", "miui.util.IMiCharge:  setInputSuspendState（" + ((isOpenCharging)?"0":"1") + "）  Throwable:" + e.getMessage());
        }
    }

    // 是否安装了指定包名的应用
    public static boolean isAppInstalled(Context context, String appPackageName) {
        // A NameNotFoundException means the package is not installed; it is logged and false is
        // returned.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Device", e.toString());
        }
        return (packageInfo != null);
    }

    // 是否处于横屏模式
    public static boolean isInLandscapeMode(Context context) {

        // Only landscape returns true; portrait and undefined orientations return false.
        int orientation = context.getResources().getConfiguration().orientation;

        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isFoldDevice(Context context) {
        // A fold device only when the integer property equals 2; a missing property reads as 0.
        return SystemPropertiesProxy.getInt(context, "persist.sys.muiltdisplay_type", 0) == 2;
    }

    /**
     * 是否是大屏设备，平板或者折叠屏设备
     */
    public static boolean inLargeScreen() {
        // After masking, SCREENLAYOUT_SIZE_LARGE or any larger size class returns true. The system
        // configuration is used, not the app's.
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * shoulderKey is LEFT_SHOULDER_KEY or RIGHT_SHOULDER_KEY. Unlike isSupportShoulderKey, errors
     * are not caught here, so a missing service or method reaches the caller.
     */
    public static boolean getShoulderKeyStatus(Context context, int shoulderKey) {
        ShoulderKeyManager shoulderKeyManager = (ShoulderKeyManager) context.getSystemService("shoulderkey");
        return shoulderKeyManager.getShoulderKeySwitchStatus(shoulderKey);
    }

    public static boolean isSupportShoulderKey(Context context) {
        try {
            // NoSuchMethodError is caught as well as exceptions, so a missing service or a manager
            // without this method reports false instead of crashing.
            ShoulderKeyManager shoulderKeyManager = (ShoulderKeyManager) context.getSystemService("shoulderkey");
            return shoulderKeyManager.isSupportShoulderKeyFeature();
            //返回值表示此设备是否支持手感键功能
        } catch(Exception|NoSuchMethodError e) {
            Log.e("Device", e.toString());
        }
        return false;
    }
}
