package com.xiaomi.mihomemanager.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Wraps hidden framework methods found by reflection. Any lookup that fails leaves its Method
 * null, and the wrapper calls then only log.
 */
public class MihomeActivityManager{
    private final String TAG="MyActivityManager";
    private ActivityManager mActivityManager=null;
    private Method mForceStopPackage;
    private Method mKillTask;
    public static final int REMOVE_TASK_KILL_PROCESS=1;
    private Class<?> notificationManagerClass=null;
    private Method mNotificationsEnabled;
    private Context mContext;
    private Class<?> mMiuiLockPatternUtils = null;
    private Method mSetPasswordQuality;
    private static MihomeActivityManager sInstance;

    /**
     * Builds the shared instance on the application context; getInstance() returns null before.
     */
    public static void init(Context context) {
        sInstance = new MihomeActivityManager(context.getApplicationContext());
    }

    public static MihomeActivityManager getInstance() {
        return sInstance;
    }

    public MihomeActivityManager(Context context) {
        super();
        Class<?> mActivityManagerCls=null;
        // A single try block covers every lookup, so the first failure skips all later ones. If
        // NotificationFilterHelper is missing, the lock-pattern methods also stay null.
        try {
            //load ActivityManager Class
            mActivityManagerCls=Class.forName("android.app.ActivityManager");
            //init local ActivityManager Instance
            mActivityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            //init received mothed info
            mForceStopPackage=mActivityManagerCls.getMethod("forceStopPackage", String.class);
            //set accessible for all
            mForceStopPackage.setAccessible(true);
            //init received mothed info
            mKillTask=ActivityManager.class.getMethod("killBackgroundProcesses", String.class);
            //set accessible for all
            mKillTask.setAccessible(true);
            //load NotificaionFilterHelper class
            notificationManagerClass = Class.forName("miui.util.NotificationFilterHelper");
            //init received mothed info
            mNotificationsEnabled = notificationManagerClass.getMethod("enableNotifications",
                    new Class[] { Context.class, String.class, Boolean.TYPE });
            //set enableNotifaction to accessible for all
            mNotificationsEnabled.setAccessible(true);


            mMiuiLockPatternUtils = Class.forName("android.security.MiuiLockPatternUtils");
            mMiuiLockPatternUtils.getMethods();
            mSetPasswordQuality = mMiuiLockPatternUtils.getMethod("setKeyguardPasswordQuality",
                    int.class);
            mSetPasswordQuality.setAccessible(true);
        } catch (ClassNotFoundException e) {
            Log.v(TAG, "No Such Class Found Exception",e);
        }  catch (Exception e) {
            Log.v(TAG, "General Exception occurred",e);
        }

        // Set outside the try, so mContext is kept even when every reflective lookup failed.
        mContext=context;
    }

    /**
     * force to stop a specific application
     * @param pkgName the package name of target app
     */
    public void forceStopPackage(String pkgName){
        try{
            // A null Method from a failed lookup throws NullPointerException here, which this
            // catch also logs.
            mForceStopPackage.invoke(mActivityManager, pkgName);
        }	catch (Exception ex) {
            Log.v(TAG, "force stop package failed", ex);
        }
    }

    /**
     * write an int into the secure settings of a specific user (hidden Settings.Secure.putIntForUser)
     */
    public void putIntForUser(String key, int value, int userId) {
        try {
            Method putIntForUser = Settings.Secure.class.getMethod("putIntForUser",
                    ContentResolver.class, String.class, int.class, int.class);
            putIntForUser.invoke(null, mContext.getContentResolver(), key, value, userId);
        } catch (Exception ex) {
            Log.v(TAG, "put int for user failed", ex);
        }
    }

    /**
     * read an int from the secure settings of a specific user; def when absent or on failure
     */
    public int getIntForUser(String key, int def, int userId) {
        try {
            Method getIntForUser = Settings.Secure.class.getMethod("getIntForUser",
                    ContentResolver.class, String.class, int.class, int.class);
            return (Integer) getIntForUser.invoke(null, mContext.getContentResolver(), key, def, userId);
        } catch (Exception ex) {
            Log.v(TAG, "get int for user failed", ex);
            return def;
        }
    }

    /**
     * switch the foreground user (hidden ActivityManager.switchUser)
     */
    public void switchUser(int userId) {
        try {
            Method switchUser = ActivityManager.class.getMethod("switchUser", int.class);
            switchUser.invoke(mActivityManager, userId);
        } catch (Exception ex) {
            Log.v(TAG, "switch user failed", ex);
        }
    }

    /**
     * remove a user and its data (hidden UserManager.removeUser)
     */
    public void removeUser(int userId) {
        try {
            UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
            Method removeUser = UserManager.class.getMethod("removeUser", int.class);
            removeUser.invoke(userManager, userId);
        } catch (Exception ex) {
            Log.v(TAG, "remove user failed", ex);
        }
    }

    /**
     * kill the background processes of a specific application
     * @param pkgName the package name of target app
     */
    public void killBackgroundProcesses(String pkgName){
        try{
            mKillTask.invoke(mActivityManager, pkgName);
        }	catch (Exception ex) {
            Log.v(TAG, "Task kill failed", ex);
        }
    }

    /**
     * control application to enable or disable notifications
     * @param pkgName the package that need be controlled
     * @param enable the notification setting
     */
    public void enableNotifications(Context context, String pkgName, boolean enable) {
        try {
            // The receiver is null because enableNotifications is invoked as a static method.
            // Boolean.valueOf boxes the flag to match Boolean.TYPE.
            mNotificationsEnabled.invoke(null, context, pkgName , Boolean.valueOf(enable));
        } catch (Exception ex) {
            Log.v(TAG, "Notifications Enabled failed", ex);
        }
    }

    /**
     * disable or enable notification for groups of system app
     * @param enable to disable or not
     */
    public void SetEnableNotification(boolean enable){
        //get all app package name information
        ArrayList<PackagesInfo> packageList = PackagesInfo.getInstalledApps(false);        //install apk info
        // Every installed package except the four named below gets the same setting.
        for(PackagesInfo pi:packageList){
            if(TextUtils.equals(pi.getPackageName(),"com.xiaomi.xmsf")
                    ||TextUtils.equals(pi.getPackageName(),"com.android.incallui")
                    ||TextUtils.equals(pi.getPackageName(),"com.android.mms")
                    ||TextUtils.equals(pi.getPackageName(),"com.android.deskclock")){
                //do nothing
            }
            else{
                // Uses the constructor's context, not a caller-supplied one.
                enableNotifications(mContext,pi.getPackageName(), enable);
            }
        }
    }

    /**
     * Get the available memory
     * @param context the appliction context
     * @return long: the memory can be used
     */
    public long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        Log.v(TAG, "可用内存---->>>" + mi.availMem / (1024 * 1024));
        // Converts bytes to whole MiB, rounding down. For example, 3,221,225,472 bytes gives 3072,
        // and anything under 1 MiB gives 0.
        return mi.availMem / (1024 * 1024);
    }

    /**
     * Disable all kinds of lock screen
     * @param context the application context
     */
    public void deleteLockData(Context context){
        try {
            // Writes the setting first, then clears the keyguard password quality. The quality is
            // set on a new MiuiLockPatternUtils built for each call.
            Settings.Secure.putInt(context.getContentResolver(), "miui_password_type", 0);
            Constructor<?> con = mMiuiLockPatternUtils.getConstructor(Context.class);
            mSetPasswordQuality.invoke(con.newInstance(context), 0);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
