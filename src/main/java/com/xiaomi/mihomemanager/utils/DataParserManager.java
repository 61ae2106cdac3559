/*
 * Turns server payloads into the static state held on MiHomeManagerService and acts on it. init
 * replays the JSON cached in the info_data and settings_data preferences through parseShowData and
 * parseSettingData, so a restart restores the last content and settings before any network data
 * arrives. parseShowData applies a content update only when its last_time is newer than sVersion,
 * then saves power times, broadcasts to OnBootReceiver, downloads videos and sets the wallpaper.
 * parseApkData decodes an update descriptor and hands it to updateSystem, which schedules one
 * delayed update alarm guarded by the shared updating flag.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mihome.background.OnBootReceiver;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.model.ApkInfo;
import com.xiaomi.mihomemanager.model.ContentInfo;
import com.xiaomi.mihomemanager.model.SettingInfo;
import com.xiaomi.mihomemanager.model.UserTouchEvent;
import com.xiaomi.mihomemanager.provider.MiShowProvider;
import com.xiaomi.mihomemanager.receiver.OnUpdateAlarmReceiver;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.SettingsActivity;

import java.io.IOException;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class DataParserManager {
    public static String DEVICE_IMEI = "device_imei";
    /**
     * Preference key for a flag that, once true, stops parseSettingData from inserting packageList
     * into the provider again.
     */
    public static String PKG_INFO_EXIST = "pkg_info_exist";
    private static final String TAG = "DataParserManager";

    public static void init(){
        String str = Preference.getStringPref(MiHomeApp.getContext(), "info_data", "");
        if (!TextUtils.isEmpty(str)) {
            JsonObject jsonObject = null;
            // A value stored with surrounding double quotes has its first and last characters cut
            // off before parsing, so "{...}" becomes {...}; any other string is parsed as is.
            if (str.startsWith("\"")){
                String data = str.substring(1, str.length() - 1);
                jsonObject = new JsonParser().parse(data).getAsJsonObject();
            } else {
                jsonObject = new JsonParser().parse(str).getAsJsonObject();
            }
            parseShowData(jsonObject);
        }
        String settingStr = Preference.getStringPref(MiHomeApp.getContext(), "settings_data", "");
        if(!TextUtils.isEmpty(settingStr)){
            JsonObject jsonObject = null;
            // Same quote stripping as for the content data above.
            if (settingStr.startsWith("\"")){
                String data = settingStr.substring(1, settingStr.length() - 1);
                jsonObject = new JsonParser().parse(data).getAsJsonObject();
            } else {
                jsonObject = new JsonParser().parse(settingStr).getAsJsonObject();
            }
            parseSettingData(jsonObject);
        }
    }

    public static void parseApkData(String data){
        if(TextUtils.isEmpty(data)){
            return;
        }
        try {
            // The payload is Base64 text wrapping ApkInfo JSON; a decode or parse failure only
            // shows the data_error toast and leaves sApkInfo as it was.
            byte[] decode = Base64.decode(data.getBytes(), Base64.DEFAULT);
            MiHomeManagerService.sApkInfo = GsonUtils.getInstance().fromJson(new String(decode), ApkInfo.class);
        } catch (Exception e){
            com.xiaomi.mihomemanager.utils.ToastUtils.show(com.xiaomi.mihomemanager.MiHomeApp.getContext(), R.string.data_error);
        }
        // Runs even after a failure, so an earlier sApkInfo can still trigger an update.
        updateSystem();
    }

    public static void parseSettingData(JsonObject jsonObject){
        if(jsonObject == null){
            return;
        }
        MiHomeManagerService.sSettingInfo = GsonUtils.getInstance().fromJson(jsonObject, SettingInfo.class);
        // The settings are saved back only when last_time differs from sSettingVersion, so an
        // unchanged version skips the write.
        if(MiHomeManagerService.sSettingVersion != MiHomeManagerService.sSettingInfo.last_time){
            MiHomeManagerService.sSettingVersion = MiHomeManagerService.sSettingInfo.last_time;
            Preference.setStringPref(MiHomeApp.getContext(), "settings_data", GsonUtils.GsonString(MiHomeManagerService.sSettingInfo));
        }

        // The package names are inserted into MiShowProvider once: only while PKG_INFO_EXIST is
        // unset and getWifiState() returns true, and the flag is set after the loop so later calls
        // skip it.
        if (!Preference.getBooleanPref(MiHomeApp.getContext(), PKG_INFO_EXIST, false) && WifiUtils.getWifiAdmin().getWifiState()){
            if(MiHomeManagerService.sSettingInfo != null){
                for (int index = 0; index < MiHomeManagerService.sSettingInfo.packageList.size(); index ++){
                    ContentResolver resolver = MiHomeApp.getContext().getContentResolver();
                    Uri uri = MiShowProvider.CONTENT_URI;
                    ContentValues values = new ContentValues();
                    values.put("name", MiHomeManagerService.sSettingInfo.packageList.get(index));
                    resolver.insert(uri, values);
                }
                Preference.setBooleanPref(MiHomeApp.getContext(), PKG_INFO_EXIST, true);
            }
        }
    }

    public static void parseShowData(JsonObject jsonObject){
        if(jsonObject == null){
            return;
        }
        // The parsed info stays local and is published to sInfo only if it passes the version
        // check below.
        ContentInfo info = GsonUtils.getInstance().fromJson(jsonObject, ContentInfo.class);

        String productModel = Preference.getStringPref(MiHomeApp.getContext(),
                SettingsActivity.SMART_PRODUCT_MODEL, "");

        Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_TYPE, "MiPhone");

        MiShowLog.d(TAG, "SMART_PRODUCT_MODEL = " + productModel);

        // Only a strictly newer last_time is applied; an equal or older payload, such as a cached
        // copy already seen, changes nothing.
        if(MiHomeManagerService.sVersion < info.last_time){
            MiHomeManagerService.sInfo = info;

            if(!TextUtils.isEmpty(MiHomeManagerService.sInfo.power_on_time)){
                Preference.setStringPref(MiHomeApp.getContext(), "power_on_time", MiHomeManagerService.sInfo.power_on_time);
            }
            if(!TextUtils.isEmpty(MiHomeManagerService.sInfo.power_off_time)){
                Preference.setStringPref(MiHomeApp.getContext(), "power_off_time", MiHomeManagerService.sInfo.power_off_time);
            }

            // power_on_date is stored before FirebaseManager.open because DateUtils.isStartDate
            // reads that preference, so the open flag reflects the new date; in a debug build the
            // flag is always true.
            if (!TextUtils.isEmpty(MiHomeManagerService.sInfo.powerOnDate)){
                Preference.setStringPref(MiHomeApp.getContext(), "power_on_date", MiHomeManagerService.sInfo.powerOnDate);

                FileUtils.writeLogInfo2File("poweron","【 sendBroadcast OnBootReceiver 】" + DataParserManager.class.getSimpleName());
                MiHomeApp.getContext().sendBroadcast(new Intent(MiHomeApp.getContext(), OnBootReceiver.class));
                /** 存储开机日期，只在日期内展示 */
                FirebaseManager.getInstance().open(AppUtils.isDebug(MiHomeApp.getContext())
                        || DateUtils.isStartDate());
            }
            EventBus.getDefault().post(new UserTouchEvent("user touch icon"));
            // Recording last_time here makes a repeat of the same payload a no-op at the check
            // above.
            MiHomeManagerService.sVersion = MiHomeManagerService.sInfo.last_time;

            // Videos are fetched only when play_type is 1. The file name is the text after the
            // last slash, so a URL ending in /media/intro.mp4 is saved as intro.mp4 under
            // RESOURCE_PATH, and an existing file of that name is not fetched again.
            if (MiHomeManagerService.sInfo.play_type == 1){
                if(!TextUtils.isEmpty(MiHomeManagerService.sInfo.vedio_url)){
                    String videoName1 = MiHomeManagerService.sInfo.vedio_url.substring(MiHomeManagerService.sInfo.vedio_url.lastIndexOf("/") + 1);
                    if (!FileUtils.isFileExist(Constant.RESOURCE_PATH + videoName1)){
                        NetroidDownLoadUtil.getInstance().downloading(Constant.RESOURCE_PATH, videoName1, MiHomeManagerService.sInfo.vedio_url, 1);
                    }

                }
                if(!TextUtils.isEmpty(MiHomeManagerService.sInfo.vedio_url2)){
                    String videoName2 = MiHomeManagerService.sInfo.vedio_url2.substring(MiHomeManagerService.sInfo.vedio_url2.lastIndexOf("/") + 1);
                    if (!FileUtils.isFileExist(Constant.RESOURCE_PATH + videoName2)){
                        NetroidDownLoadUtil.getInstance().downloading(Constant.RESOURCE_PATH, videoName2, MiHomeManagerService.sInfo.vedio_url2, 1);
                    }
                }
            }
            if (!TextUtils.isEmpty(MiHomeManagerService.sInfo.wallpaper_url)){
                final WallpaperManager wallpaperManager = WallpaperManager.getInstance(com.xiaomi.mihomemanager.MiHomeApp.getContext());
                // The name is kept in the static mWallpaperName, which the download callback reads
                // when it runs rather than a captured local copy.
                MiHomeManagerService.mWallpaperName = MiHomeManagerService.sInfo.wallpaper_url.substring(MiHomeManagerService.sInfo.wallpaper_url.lastIndexOf("/") + 1);
                if (!FileUtils.isFileExist(Constant.RESOURCE_PATH + MiHomeManagerService.mWallpaperName)){
                    NetroidDownLoadUtil.getInstance().downloading(Constant.RESOURCE_PATH,
                            MiHomeManagerService.mWallpaperName, MiHomeManagerService.sInfo.wallpaper_url,
                            new NetroidDownLoadUtil.DownloadCallback() {

                                @Override
                                public void onSuccess(String filePath) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(Constant.RESOURCE_PATH + MiHomeManagerService.mWallpaperName);

                                    // A file BitmapFactory cannot decode gives null, and the
                                    // wallpaper is then left unchanged.
                                    if(bitmap != null){
                                        try {
                                            wallpaperManager.setBitmap(bitmap);
                                            // The bitmap is recycled only after setBitmap returns;
                                            // if setBitmap throws, the exception is printed and
                                            // the bitmap is not recycled.
                                            bitmap.recycle();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(Constant.RESOURCE_PATH + MiHomeManagerService.mWallpaperName);

                    if(bitmap != null){
                        try {
                            wallpaperManager.setBitmap(bitmap);
                            bitmap.recycle();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public static void updateSystem(){
        // Nothing is scheduled until parseApkData has stored an ApkInfo.
        if(MiHomeManagerService.sApkInfo == null){
            return;
        }
        // versionCode arrives as a string; a non-numeric value makes parseInt throw
        // NumberFormatException out of this method.
        int code = Integer.parseInt(MiHomeManagerService.sApkInfo.versionCode);
        // All three must hold: no update already in progress, a server versionCode above
        // Device.PACKAGE_VERSION (for example 12 against 10), and a non-empty download link.
        if(!MiHomeManagerService.updating && Device.PACKAGE_VERSION < code && !TextUtils.isEmpty(MiHomeManagerService.sApkInfo.downloadLink)){
            // updating is set before scheduling so that later calls in the same process do not
            // schedule a second alarm.
            MiHomeManagerService.updating = true;
            OnUpdateAlarmReceiver.stopPollingService(MiHomeApp.getContext(), OnUpdateAlarmReceiver.class);
            AlarmManager alarmManager = (AlarmManager) MiHomeApp.getContext().getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(MiHomeApp.getContext(), OnUpdateAlarmReceiver.class);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot; from Android
            // 12 (S) a mutability flag is required, so FLAG_IMMUTABLE is added there.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MiHomeApp.getContext(), 1, i, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 30);
            // set with RTC_WAKEUP fires once, 30 minutes after now in wall-clock time, waking the
            // device if needed; the system may deliver it later than requested.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

}
