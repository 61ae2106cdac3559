/*
 * Resets the device: it wipes user data such as files, SMS, calendar events, call log and
 * contacts, and restores default icons and UI scale. restart() then finishes all activities and
 * opens ScreenSaverActivity. The entry point is clearAndRestartWrapper. It does nothing for region
 * "jpyys" and runs clearA1 on non-MIUI devices. On MIUI it first removes a recorded secondary
 * user, and if it did, runs clear and clearHome 6000 ms later. Calendar and call/contact deletion
 * are queued on a single-thread executor, so they finish after the calling method returns, in
 * submission order. Several steps are skipped for the lowercased regions "jp", "jpyys" and some
 * European regions.
 */
package com.xiaomi.mihomemanager.utils;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.ui.screensaver.ScreenSaverActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.content.res.IconCustomizer;
import miui.content.res.ThemeResources;

public class ClearUtil {
    /**
     * Extra key of the task-manager Clear broadcast; it carries the package names listed in
     * clear().
     */
    private final static String KEY_PROTECTED_PKG_NAMES = "protected_pkgnames";
    /**
     * A single thread, so queued deletion jobs run one at a time and in order, off the caller's
     * thread.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Both synchronized methods share the class lock. The delayed runnable calls clearAndRestart
     * after this method has already released it.
     */
    public static synchronized void clearAndRestartWrapper(final Context context) {
        if(TextUtils.equals(Device.getRegion().toLowerCase(),"jpyys"))
            return;
        if (!Device.IS_MIUI) {
            clearA1(context);
        } else {
            if (clearSecondUser()) {
                // new Handler() binds to the calling thread's Looper, so the caller must be on a
                // thread that has one. The clearing runs 6000 ms after the user switch and removal
                // were requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearAndRestart(context);
                        // Only this delayed path sends clearHome. The path without a secondary
                        // user and clearA1 do not.
                        if(!TextUtils.equals(Device.getRegion().toLowerCase(), "jp")
                                &&!TextUtils.equals(Device.getRegion().toLowerCase(),"jpyys"))
                            clearHome(context);
                    }
                }, 6000);
            } else {
                clearAndRestart(context);
            }
        }
    }

    public static synchronized void clearAndRestart(Context context) {
        clear(context);
    }

    /**
     * Any exception while finishing activities or starting the screen saver is logged, not thrown.
     */
    public static void restart() {
        try {
            AppManager.getAppManager().finishAllActivity();
            final Intent intent = new Intent(MiHomeApp.getInstance(), ScreenSaverActivity.class);
            // The activity is started from the application context rather than an Activity, which
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ScreenSaverRunnable", true);
            MiHomeApp.getInstance().getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            Log.e("ClearUtils",e.toString());
        }
    }

    /**
     * This is the non-MIUI path. Unlike clear(), it writes ui_mode_scale = 1 directly, clears the
     * app lock, and sends the task-manager broadcast without a protected list or region check. It
     * does not reinstall apps or clear notes data.
     */
    public static void clearA1(Context context) {
        ThemeResources.getSystem().resetIcons();
        IconCustomizer.clearCustomizedIcons(null);
        Settings.System.putInt(MiHomeApp.getInstance().getContentResolver(), "ui_mode_scale", 1);
        if (!Device.isHeadset) {
            Intent intent = new Intent("com.android.systemui.taskmanager.Clear");
            context.sendBroadcast(intent);
        }
        clearFile();
        // SMS write access is turned on first so that deleteSMS can remove messages.
        if (!SmsUtil.isWriteEnabled(context)) {
            SmsUtil.setWriteEnabled(context, true);
        }
        SmsUtil.deleteSMS();
        clearCalendar(context);
        clearAppLock(context);
        clearCallAndContact(context);
    }

    public static void clear(Context context) {
        // The secure-keyguard broadcast is sent only on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            context.sendBroadcast(new Intent("xiaomi.intent.action.SHOW_SECURE_KEYGUARD"));
        }
        ThemeResources.getSystem().resetIcons();
        IconCustomizer.clearCustomizedIcons(null);
        SettingUtil.resetUiModel();
        // The task-manager clear is skipped on headsets and in the "jp" and "jpyys" regions.
        if (!Device.isHeadset&&
                !TextUtils.equals(Device.getRegion().toLowerCase(), "jp")&&
                !TextUtils.equals(Device.getRegion().toLowerCase(),"jpyys")) {
            // These packages go under KEY_PROTECTED_PKG_NAMES, including this app's own package.
            ArrayList<String> extraApps = new ArrayList();
            extraApps.add("com.xiaomi.mihomemanager");
            extraApps.add("com.android.updater");
            extraApps.add("com.miui.cit");
            Intent intent = new Intent("com.android.systemui.taskmanager.Clear");
            intent.putStringArrayListExtra(KEY_PROTECTED_PKG_NAMES, extraApps);
            context.sendBroadcast(intent);
        }
        clearFile();
        clearCallAndContact(context);
        if (!TextUtils.equals(Device.getRegion().toLowerCase(), "jp")&&
                !TextUtils.equals(Device.getRegion().toLowerCase(), "jpyys")) {
            ApkUtil.clearAndInstallApp();
        }
        // Wipes the data of com.miui.notes through PackageManagement, passing a
        // PackageDataObserver.
        PackageManagement.getInstance().clearApplicationUserData(context.getPackageManager(), "com.miui.notes", new PackageManagement.PackageDataObserver());
        if (!SmsUtil.isWriteEnabled(context)) {
            SmsUtil.setWriteEnabled(context, true);
        }
        SmsUtil.deleteSMS();
        clearCalendar(context);
    }

    private static boolean clearSecondUser() {
        MihomeActivityManager mActivityManager = MihomeActivityManager.getInstance();
        // -10000 is the "no secondary user" sentinel, read and written for user 0.
        int userId = mActivityManager.getIntForUser("second_user_id", -10000, 0);
        if (userId != -10000) {
            //切回主用户
            mActivityManager.switchUser(0);
            mActivityManager.removeUser(userId);
            mActivityManager.putIntForUser("second_user_id", -10000, 0);
            return true;
        }
        return false;
    }

    private static void clearCalendar(Context context) {
        // Without READ_CALENDAR the method returns silently and queues nothing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            return;
        executor.execute(() -> {
            Cursor cursor = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                final String[] CALENDARS_PROJECTION = new String[]
                        {
                                CalendarContract.Calendars._ID,   //ID
                                CalendarContract.Calendars.ACCOUNT_NAME,  //账户名
                                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,   //日历名称
                                CalendarContract.Calendars.OWNER_ACCOUNT    //所有者账户
                        };
                // Queries every calendar and, for each _id, deletes all events with that
                // calendar_id; the calendars themselves remain.
                cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, CALENDARS_PROJECTION, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long calendarId = cursor.getLong(0);
                        resolver.delete(CalendarContract.Events.CONTENT_URI, "calendar_id=?", new String[]{"" + calendarId});
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    private static void closeChildrenLock(Context context) {
        // Skipped on userdebug builds. Otherwise it calls the static
        // MiuiSettings$Secure.putBoolean through reflection, hence the null receiver, to set
        // children_mode_enabled to false.
        if (MiHomeApp.isUserDebug())   //test
            return;
        try {
            Class MiuiSettingsSecure = Class.forName("android.provider.MiuiSettings$Secure");
            Method putBoolean = MiuiSettingsSecure.getMethod("putBoolean", ContentResolver.class, String.class, Boolean.TYPE);
            putBoolean.invoke((Object) null, context.getContentResolver(), "children_mode_enabled", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearCallAndContact(Context context) {
        // Call log and contacts are left untouched for these eight regions: es, de, gb, fr, it,
        // be, nl and lu.
        if (TextUtils.equals(Device.getRegion().toLowerCase(), "es")
                || TextUtils.equals(Device.getRegion().toLowerCase(), "de")
                || TextUtils.equals(Device.getRegion().toLowerCase(), "gb")
                || TextUtils.equals(Device.getRegion().toLowerCase(), "fr")
                || TextUtils.equals(Device.getRegion().toLowerCase(), "it")
                || TextUtils.equals(Device.getRegion().toLowerCase(), "be")
                || TextUtils.equals(Device.getRegion().toLowerCase(), "nl")
                || TextUtils.equals(Device.getRegion().toLowerCase(), "lu")) {
            //stop rm calllog and contact
            return;
        }
        if (MiHomeApp.isUserDebug())   //test
            return;
        // The method also returns without queuing anything when READ_PHONE_STATE isn't granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return;
        executor.execute(() -> {
            try {
                ContentResolver resolver = context.getContentResolver();
                // A null selection deletes every call-log row in one call. Contacts are then
                // deleted one by one.
                resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
                Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    MiShowLog.e("deleteContacts", "delete run");
                    while (cursor.moveToNext()) {
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        // Each contact is deleted through a lookup URI built from its LOOKUP_KEY.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        resolver.delete(uri, null, null);
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, so contacts after the failing one stay. The error
                // is only logged.
                MiShowLog.e("deleteUserData", "e = " + e.getMessage());
            }
        });
    }

    private static void clearAppLock(Context context) {
        try {
            miui.security.SecurityManager securityManager = (miui.security.SecurityManager) context.getSystemService("security");
            // Any failure, including a missing or differently typed service, is caught and logged.
            securityManager.clearAppLock(1000);
        } catch (Exception e) {
            Log.e("ClearUtils",e.toString());
        }
    }

    /**
     * deleteFolderFile is given false for each folder. Music and Downloads instead go through
     * deleteFile, and Downloads passes the names setting.html and downloaded_rom. Afterwards the
     * touched folders are rescanned so the media index drops deleted items.
     */
    public static void clearFile() {
        String waPath = Constant.PATH + "WhatsApp/Media/";
        FileUtils.deleteFolderFile(waPath, false);
        FileUtils.deleteFile(Constant.PATH + Environment.DIRECTORY_MUSIC, null);
        FileUtils.deleteFolderFile(Constant.PATH + Environment.DIRECTORY_PICTURES, false);
        FileUtils.deleteFolderFile(Constant.PATH + Environment.DIRECTORY_MOVIES, false);
        FileUtils.deleteFolderFile(Constant.PATH + Environment.DIRECTORY_DOCUMENTS, false);
        FileUtils.deleteFile(Constant.PATH + Environment.DIRECTORY_DOWNLOADS, new String[]{"setting.html", "downloaded_rom"});
        FileUtils.deleteFolderFile(Constant.PATH + Environment.DIRECTORY_DCIM + "/Camera", false);
        FileUtils.deleteFolderFile(Constant.PATH + Environment.DIRECTORY_DCIM + "/ScreenShots", false);
        FileUtils.deleteFolderFile(Constant.PATH + Environment.DIRECTORY_DCIM + "/ScreenRecorder", false);
        List<String> needScanFiles = new ArrayList<>();
        // DCIM and Downloads are always rescanned. The WhatsApp media path is added only if that
        // directory still exists.
        needScanFiles.add(Constant.PATH + Environment.DIRECTORY_DCIM);
        needScanFiles.add(Constant.PATH + Environment.DIRECTORY_DOWNLOADS);
        File waFile = new File(waPath);
        if (waFile.exists() && waFile.isDirectory()) {
            needScanFiles.add(waPath);
        }
        updateMediaStore(MiHomeApp.getContext(), needScanFiles);
    }


    /**
     * 更新系统相册，否则相册显示已删照片
     */
    public static void updateMediaStore(final Context context, List<String> list) {
        String[] paths;
        // Below API 19 the list is ignored and no scan happens.
        if (Build.VERSION.SDK_INT >= 19) {
            //4.4及以上系统使用ScanFile刷新相册
            paths = new String[list.size()];
            MediaScannerConnection.scanFile(context, list.toArray(paths), null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Each scanned path's resulting URI is sent again as an
                    // ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                }
            });

        }
    }

    public static void clearHome(Context context){
        Intent intent = new Intent("com.xiaomi.mihomemanager.clearMiuiHome");
        // setPackage limits delivery of this broadcast to com.miui.home.
        intent.setPackage("com.miui.home");
        context.sendBroadcast(intent);
    }

    public static void dismissKeyguard(Activity ctx) {
        // The method does nothing below API 26 or on non-MIUI devices.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (!Device.IS_MIUI) {
            return;
        }
        KeyguardManager mKeyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        try {
            // Reflection calls requestDismissKeyguard(Activity, KeyguardDismissCallback) with a
            // null callback. Failures are only printed.
            Method method = KeyguardManager.class.getMethod("requestDismissKeyguard", Activity.class, Class.forName("android.app.KeyguardManager$KeyguardDismissCallback"));
            method.setAccessible(true);
            method.invoke(mKeyguardManager, ctx, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openCloudSync() {
        Bundle bundle = new Bundle();
        // "force" = true goes in the extras of each request. Sync is requested on Device.ACCOUNT
        // for fourteen authorities.
        bundle.putBoolean("force", true);
        ContentResolver.requestSync(Device.ACCOUNT, "records", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "com.miui.gallery.cloud.provider", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "sms", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "com.android.contacts", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "notes", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "favorite", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "com.miui.player", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "wifi", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "com.miui.browser", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "com.miui.browser.global", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "com.android.calendar", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "call_log", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "antispam", bundle);
        ContentResolver.requestSync(Device.ACCOUNT, "miui.autofill", bundle);
    }


}
