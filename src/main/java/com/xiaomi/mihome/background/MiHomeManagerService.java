/*
 * Runs as a background service that keeps the device's showcase content, settings and app-update
 * info in sync with a remote API, and drives the screen-saver timer. On create it restores the
 * cached Base64 JSON content from preferences, starts watching screen state and runs the
 * screen-off routine. A start command or a "net_request" NetRequestEvent triggers a POST of device
 * details and the last-known version stamps. The response's app, content, setting and compare
 * sections are parsed into static volatile fields that other classes read. Content parsing queues
 * file downloads into the download folder, sets a repeating alarm, and schedules a cleanup pass
 * over that folder.
 */
package com.xiaomi.mihome.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetroidLog;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.xiaomi.mihome.model.ApkInfo;
import com.xiaomi.mihome.model.GalleryFragmentEvent;
import com.xiaomi.mihome.model.MihomeInfo;
import com.xiaomi.mihome.model.NetRequestEvent;
import com.xiaomi.mihome.model.SettingInfo;
import com.xiaomi.mihome.model.UserTouchEvent;
import com.xiaomi.mihome.model.VideoEvent;
import com.xiaomi.mihome.provider.MiShowProvider;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ScreenSaverActivity;
import com.xiaomi.mihomemanager.SettingsActivity;
import com.xiaomi.utils.AppManager;
import com.xiaomi.utils.ClockingUtils;
import com.xiaomi.utils.Device;
import com.xiaomi.utils.FileUtils;
import com.xiaomi.utils.MiJsonObjectRequest;
import com.xiaomi.utils.MiShowLog;
import com.xiaomi.utils.MihomeActivityManager;
import com.xiaomi.utils.NetroidDownLoadUtil;
import com.xiaomi.utils.PackageManagement;
import com.xiaomi.utils.Preference;
import com.xiaomi.utils.RequestUtil;
import com.xiaomi.utils.ScreenBrightnessTool;
import com.xiaomi.utils.ScreenObserver;
import com.xiaomi.utils.ToastUtils;
import com.xiaomi.utils.VolumeTool;
import com.xiaomi.utils.WifiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class MiHomeManagerService extends Service implements ScreenObserver.ScreenStateListener {
    public static final String TAG = "MiHomeManagerService";
    /**
     * Current parsed content. Only parseShowData replaces it, and only when the incoming last_time
     * differs from sVersion. While it is null, ScreenOffFunction falls back to a one-second
     * screen-saver delay.
     */
    public static volatile MihomeInfo sInfo;
    /**
     * Raw compare string, either taken from a successful response or restored from
     * COMPARE_INFO_DATA in onCreate. It is stored without decoding.
     */
    public static volatile String sCompareInfo;
    private MihomeActivityManager mActivityManager;
    private final Handler mHandler = new Handler();

    private static long screensaver_clear_period = 0;
    /**
     * Shared Netroid downloader created with argument 2. downloading() recreates it if it is null,
     * so static calls made before onCreate still get one.
     */
    private static FileDownloader mDownloder;
    public final static String FORMAL_DOMAIN_APP_MIHOMEAPI = "https://api.showcase.example/";// 正式

    /**
     * Files still being downloaded carry this suffix. deleteDownloadData lists both the final name
     * and the suffixed name, so partial files are included as well.
     */
    public static final String SUFFIX = ".tmp";// 下载中间态文件

    /**
     * Every download is stored here under the last path segment of its URL. Cleanup and the copied
     * settings page use the same folder.
     */
    public static String folderPath = ScreenSaverActivity.PATH + "/Download/";

    public static String AssetHtml = "setting.html";

    private static String splashName;
    private static String mVideoName;

    /**
     * Last-applied last_time stamps, all starting at 0 in a fresh process and sent with each
     * request. sVersion gates whether incoming content is applied, and sSettingVersion gates
     * whether settings are persisted.
     */
    public static volatile long sVersion = 0;
    public static volatile long sSettingVersion = 0;
    public static volatile long sCompareVersion = 0;

    public static final String SHOW_INFO_DATA = "showinfo_data";

    public static final String COMPARE_INFO_DATA = "compareinfo_data";

    public static final String USER_TOUCH_ICON = "user touch icon";
    public final static String VIDEO_DOWNLOAD_COMPELETED = "video download compeleted";


    public static String DEVICE_IMEI = "device_imei";

    public static String PKG_INFO_EXIST = "pkg_info_exist";

    public static String SETTING_DATA = "setting_data";

    private static Context mcontext;

    private static HashMap<Integer, String> mImagesFileMap = new HashMap<Integer, String>();

    public static ScreenBrightnessTool mScreenBrightnessTool;
    private VolumeTool mVolumeTool;

    private ScreenObserver mScreenObserver;

    public static volatile ApkInfo sApkInfo;

    /**
     * Set to true once an update alarm is scheduled. It then blocks scheduling a second one and
     * makes mClearRunnable skip its cleanup.
     */
    public static volatile boolean updating = false;

    public static volatile SettingInfo sSettingInfo;

    private String mRegion;

    public final static String EXPERICE_TIME = "experience_time";

    public final String ACTION_SETTINGS = "/app/sync";

    @Override
    public void onCreate() {
    	EventBus.getDefault().register(this);
        
        // Cancels any update alarm still pending from an earlier run before new data arrives.
        OnUpdateAlarmReceiver.stopPollingService(MiHomeApp.getContext(), OnUpdateAlarmReceiver.class);
        mScreenBrightnessTool = ScreenBrightnessTool.Builder(this);
        mVolumeTool = VolumeTool.Builder(this);
        mActivityManager = new MihomeActivityManager(this);
        mScreenObserver = new ScreenObserver(this);
        mcontext = getApplicationContext();
        mDownloder = NetroidDownLoadUtil.getFileLoader(mcontext, 2);
        String st = Preference.getStringPref(MiHomeApp.getContext(), SHOW_INFO_DATA, "");
        if (!TextUtils.isEmpty(st)) {
            parseShowData(st);
        }
        String compareStr = Preference.getStringPref(MiHomeApp.getContext(), COMPARE_INFO_DATA,
                "");
        if (!TextUtils.isEmpty(compareStr)) {
            sCompareInfo = compareStr;
        }
        mScreenObserver.requestScreenStateUpdate(this);
        // The lowercased region becomes a path segment of the request URL, e.g. region "IN" gives
        // FORMAL_DOMAIN_APP_MIHOMEAPI + "in" + "/app/sync".
        mRegion = Device.getRegion().toLowerCase();

        super.onCreate();
        
        // On these two models the bundled settings page is copied into the download folder.
        // deleteDownloadData lists AssetHtml among its names.
        if (Device.MODEL.equalsIgnoreCase("MI PAD 2") || Device.MODEL.equalsIgnoreCase("MI PAD")) {
            FileUtils.CopyAssets(MiHomeApp.getContext(), AssetHtml, folderPath, AssetHtml);
        }
        // Starts the screen-saver countdown at once instead of waiting for the first screen-off
        // callback.
        ScreenOffFunction();
    }

    @Override
    public void onDestroy() {
    	if(scheduler != null) {
    		scheduler.shutdownNow();
    		scheduler = null;
    	}
    	EventBus.getDefault().unregister(this);
        OnBootReceiver.isFirstSet = false;
        mScreenObserver.stopScreenStateUpdate();
        mHandler.removeCallbacks(mScreenSaverRunnable);
        OnUpdateAlarmReceiver.stopPollingService(MiHomeApp.getContext(), OnUpdateAlarmReceiver.class);
        MiShowLog.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and works only as a started service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean bConnected = WifiUtils.isWifiConnected(this);
        ClockingUtils.ifClearClock();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        }
        if (bConnected) {
            initNetWork();
            MiHomeApp.getWifiAdmin().ifConnectWifi();
        } else {
            MiHomeApp.getWifiAdmin().openWifi();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    MiHomeApp.getWifiAdmin().ifConnectWifi();
                }
            }, 500);
        }
        // Returns the base Service result for this start.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onUserPresent() {
    }

    @Override
    public void onScreenOn() {
        // Cancelling here means the screen saver only launches if the screen stays off for the
        // whole delay.
        mHandler.removeCallbacks(mScreenSaverRunnable);
    }

    @Override
    public void onScreenOff() {
        MiShowLog.e(TAG, "onScreenOff");
        ScreenOffFunction();
    }

    /**
     * Restarts the screen-saver countdown. With content loaded, it switches brightness to mode 0,
     * applies the content's brightness and a screen-off timeout converted from seconds, and
     * restores volumes only when music volume is 0. It then waits screensaver_free_period seconds,
     * e.g. 300 gives 300000 ms. Without content it waits 1000 ms.
     */
    public void ScreenOffFunction() {
        // Removing the callback first keeps repeated calls from leaving two launches pending.
        mHandler.removeCallbacks(mScreenSaverRunnable);
        if (sInfo != null) {
            if (mScreenBrightnessTool != null) {
                mScreenBrightnessTool.setMode(0);
                if (sInfo.brightness == 0) {
                    // The default of 90 is written back into the shared sInfo, so later calls and
                    // other readers see 90 rather than 0.
                    sInfo.brightness = 90;
                }
                mScreenBrightnessTool.setBrightness(sInfo.brightness);
                mScreenBrightnessTool.setScreenOffTime(sInfo.screenclose_free_period * 1000);
            } else {
                Log.d(TAG, "Error: mScreenBrightnessTool is null");
            }
            int musicV = mVolumeTool.getmusicVolume();
            if (musicV == 0) {
                mVolumeTool.setAllVolume(sInfo.media_volume, sInfo.ring_volume);
            }

            mHandler.postDelayed(mScreenSaverRunnable, sInfo.screensaver_free_period * 1000);
        } else {
            mHandler.postDelayed(mScreenSaverRunnable, 1000);
        }
    }

    /**
     * Closes every activity tracked by AppManager, then starts ScreenSaverActivity.
     * FLAG_ACTIVITY_NEW_TASK is required when starting from a service context. The extra marks
     * this launch as coming from the timer, and deleteUserData runs after the launch.
     */
    private Runnable mScreenSaverRunnable = new Runnable() {
        @Override
        public void run() {
            AppManager.getAppManager().finishAllActivity();
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setClass(MiHomeApp.getContext(), ScreenSaverActivity.class);
            i.putExtra("ScreenSaverRunnable", true);
            startActivity(i);
            Device.deleteUserData(MiHomeApp.getContext(), new PackageManagement(
                    MiHomeApp.getContext()));
        }
    };

    // 网络请求数据
    public void initNetWork() {
        // Read once and captured as final, so the success handler passes clearClock the same value
        // that was sent in the request.
        final long expericeTime = Preference.getLongPref(MiHomeApp.getContext(), EXPERICE_TIME, 0);
        Map<String, String> map = new HashMap<String, String>();
        // All parameter building sits in one try block. An exception leaves the map partly filled,
        // and the request is still sent with whatever was added.
        try {
            map.put("app_version", Device.PACKAGE_VERSION_STRING);
            map.put("version_code", Device.PACKAGE_VERSION + "");
            map.put("miui_version", Device.SYSTEM_VERSION);
            map.put("model", Device.MODEL);
            map.put("content_last_modify", sVersion + "");
            map.put("compare_last_modify", sCompareVersion + "");
            map.put("setting_last_modify", sSettingVersion + "");
            String imei = Device.IMEI;
            // The identifier is chosen in this order: the value stored under DEVICE_IMEI, then the
            // device IMEI (which is then stored), then "SN" plus the serial, e.g. serial "ABC"
            // gives "SNABC".
            if (!TextUtils.isEmpty(Preference.getStringPref(MiHomeApp.getContext(), DEVICE_IMEI,
                    ""))) {
                map.put("imei", Preference.getStringPref(MiHomeApp.getContext(), DEVICE_IMEI, ""));
            } else {
                if (!TextUtils.isEmpty(imei)) {
                    map.put("imei", imei);
                    Preference.setStringPref(MiHomeApp.getContext(), DEVICE_IMEI, imei);
                } else {
                    map.put("imei", "SN" + Device.SN);
                    Preference.setStringPref(MiHomeApp.getContext(), DEVICE_IMEI, imei);
                }
            }
            MiShowLog.e(TAG, "model 2 = "
                    + Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT, ""));
            map.put("show_model",
                    Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT, ""));
            map.put("experience_time", "" + expericeTime);
            map.put("store_ip", Device.getLocalIpAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        MiShowLog.d(TAG, "request = " + FORMAL_DOMAIN_APP_MIHOMEAPI + mRegion + ACTION_SETTINGS
                + "  body ==" + RequestUtil.encodeParameters(map));
        // The parameters are sent as an encoded POST body to the region-specific sync URL, and the
        // reply is handled as JSON.
        MiJsonObjectRequest jsonObjReq = new MiJsonObjectRequest(Method.POST,
                FORMAL_DOMAIN_APP_MIHOMEAPI + mRegion + ACTION_SETTINGS,
                RequestUtil.encodeParameters(map), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only info "ok" applies data, in a fixed order: app (which may schedule
                        // an update), content, setting, then compare. GalleryFragmentEvent is
                        // posted afterwards so listeners see the new state. Any other info reposts
                        // NetRequestEvent after 5 s, which re-enters onEvent, so this repeats
                        // until the server answers "ok".
                        if (TextUtils.equals(response.optString("info"), "ok")) {
                            ClockingUtils.clearClock(expericeTime);
                            String apkInfo = response.optString("app");
                            parseApkData(apkInfo);
                            String st = response.optString("content");
                            parseShowData(st);
                            String settingInfo = response.optString("setting");
                            parseSettingData(settingInfo);
                            String compareInfo = response.optString("compare");
                            // An empty compare section keeps the previous value.
                            if (!TextUtils.isEmpty(compareInfo)) {
                                sCompareInfo = compareInfo;
                            }
                            EventBus.getDefault().post(
                                    new GalleryFragmentEvent("product_change"));
                        } else {
                            new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new NetRequestEvent("net_request"));
                                        }
                                    }, 5 * 1000);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure only shows a toast and logs. Unlike the not-"ok"
                        // branch, it does not schedule a new request.
                        ToastUtils.show(MiHomeManagerService.this, R.string.setting_error);
                        Log.d(TAG, "Error: " + error.getMessage());
                    }
                });
        // Uses a 5000 ms timeout and up to 3 retries. The backoff multiplier of 1.0 keeps every
        // retry at 5000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MiHomeApp.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Schedules a one-shot wake-up alarm to OnUpdateAlarmReceiver when the server's version_code
     * is above the installed one, a download link exists, and no update is already pending. The
     * delay is a random whole number of minutes in [0, delay), e.g. delay 30 gives 0 to 29
     * minutes. A delay of 0 or less fires right away.
     */
    private void updateSystem() {
        if (MiHomeManagerService.sApkInfo != null) {
            int currentversion = Device.PACKAGE_VERSION;
            int updateVersion = MiHomeManagerService.sApkInfo.version_code;
            if (!updating && currentversion < updateVersion
                    && !TextUtils.isEmpty(sApkInfo.download_link)) {
                Log.e(TAG, "currentversion  = " + Device.PACKAGE_VERSION);
                Log.e(TAG, "sApkInfo.version_code  = " + sApkInfo.version_code);
                updating = true;
                OnUpdateAlarmReceiver.stopPollingService(MiHomeApp.getContext(), OnUpdateAlarmReceiver.class);
                AlarmManager mgr = (AlarmManager) MiHomeApp.getContext().getSystemService(
                        Context.ALARM_SERVICE);
                Intent it = new Intent(MiHomeApp.getContext(), OnUpdateAlarmReceiver.class);
                // Request code 1 with FLAG_UPDATE_CURRENT replaces any earlier pending intent for
                // this receiver. clearMiuiHome also uses code 1, but it targets a different
                // receiver class, so the two intents stay separate.
                PendingIntent sender = PendingIntent.getBroadcast(MiHomeApp.getContext(), 1, it,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // 在随机延迟的分钟数后触发更新
                long triggerTime;
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, sApkInfo.delay > 0 ? new Random().nextInt(sApkInfo.delay) : 0);
                triggerTime = calendar.getTimeInMillis();
                mgr.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
            }
        }
    }

    /**
     * Sets a repeating wake-up alarm to ClearMiuiHomeReceiver that first fires now and then every
     * clean_desktop_period minutes, e.g. 60 gives 3600000 ms. The 60L and 1000L literals keep the
     * multiplication in long. sInfo must already be set, which holds at its only call site.
     */
    private void clearMiuiHome() {
        AlarmManager mgr = (AlarmManager) MiHomeApp.getContext().getSystemService(
                Context.ALARM_SERVICE);
        Intent it = new Intent(MiHomeApp.getContext(), ClearMiuiHomeReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(MiHomeApp.getContext(), 1, it,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                sInfo.clean_desktop_period * 60L * 1000L, sender);
    }

    /**
     * Decodes Base64 and then JSON into MihomeInfo. The content is skipped if a product name is
     * saved in preferences and differs from info.name, e.g. saved "A" with incoming "B" leaves
     * sInfo unchanged. Otherwise it is applied only when last_time differs from sVersion, so a
     * repeated payload is ignored.
     */
    private void parseShowData(String st) {
        if (!TextUtils.isEmpty(st)) {
            byte[] code = Base64.decodeBase64(st.getBytes());
            MiShowLog.d(TAG, "info = " + new String(code));
            MihomeInfo info = JSON.parseObject(code, MihomeInfo.class);
            MiShowLog.d(TAG, "sVersion = " + sVersion);
            MiShowLog.d(TAG, "last_time = " + info.last_time);
            String product_name = Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT,
                    "");
            MiShowLog.d(TAG, "SMART_PRODUCT = " + product_name);
            if (info != null && info.name != null && !TextUtils.isEmpty(product_name)
                    && !product_name.equals(info.name)) {
                // 切换型号了
            } else {
                if (info != null && sVersion != info.last_time) {
                    sInfo = info;
                    // The raw Base64 string is persisted, not the decoded JSON, because onCreate
                    // feeds it back through this same method.
                    Preference.setStringPref(MiHomeApp.getContext(), SHOW_INFO_DATA, st);
                    EventBus.getDefault().post(new UserTouchEvent(USER_TOUCH_ICON));
                    clearMiuiHome();
                    sVersion = sInfo.last_time;
                    checkFolderExist();

                    // The price picture is fetched only for play_type 0 and the video only for
                    // play_type 1. Each file name is the text after the last '/', e.g.
                    // ".../img/a.jpg" gives "a.jpg". A URL without '/' keeps the whole string,
                    // since lastIndexOf returns -1.
                    if (sInfo.play_type == 0 && !TextUtils.isEmpty(sInfo.price_pic_url)) {
                        splashName = sInfo.price_pic_url.substring(sInfo.price_pic_url
                                .lastIndexOf("/") + 1);
                        if (!FileUtils.isFileExist(folderPath + splashName)) {
                            downloading(splashName, sInfo.price_pic_url, 0);
                        }
                    }
                    // The picture list is comma-separated. Each image not yet on disk is queued
                    // with type 0, so its completion posts no event.
                    if (!TextUtils.isEmpty(sInfo.pic_url_list)) {
                        String[] imgList = sInfo.pic_url_list.split(",");
                        if (imgList.length > 0) {
                            mImagesFileMap.clear();
                            for (int i = 0; i < imgList.length; i++) {
                                String temp_imageName = imgList[i].substring(imgList[i]
                                        .lastIndexOf("/") + 1);
                                if (!FileUtils.isFileExist(folderPath + temp_imageName)) {
                                    downloading(temp_imageName, imgList[i], 0);
                                }
                            }
                        }
                    }

                    if (sInfo.play_type == 1 && !TextUtils.isEmpty(sInfo.vedio_url)) {
                        mVideoName = sInfo.vedio_url.substring(sInfo.vedio_url.lastIndexOf("/") + 1);
                        if (!FileUtils.isFileExist(folderPath + mVideoName)) {
                            downloading(mVideoName, sInfo.vedio_url, 1);
                        }
                    }
                    screensaver_clear_period = sInfo.screensaver_clear_period;
                	// Single-thread scheduler, created lazily. Each applied content update queues
                	// another cleanup screensaver_clear_period seconds later, and earlier queued
                	// tasks are not cancelled. Each task reads sInfo when it runs, so it works
                	// against the content current at that moment.
                	if(scheduler == null) {
                		scheduler = Executors.newScheduledThreadPool(1);
                	}
                	scheduler.schedule(mClearRunnable, sInfo.screensaver_clear_period, TimeUnit.SECONDS);
                }
            }
        }
    }
    
    /**
     * Runs on the scheduler thread and skips cleanup while an update is pending.
     */
    private Runnable mClearRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(!updating) {
                deleteDownloadData();
            }
		}
	};

    /**
     * Replaces sApkInfo with the decoded app section, then lets updateSystem decide whether to
     * schedule an install alarm.
     */
    private void parseApkData(String info) {
        if (!TextUtils.isEmpty(info)) {
            byte[] code = Base64.decodeBase64(info.getBytes());
            sApkInfo = JSON.parseObject(code, ApkInfo.class);
            updateSystem();
        }
    }

    /**
     * sSettingInfo is replaced on every non-null parse, but it is persisted under SETTING_DATA
     * only when last_time changes. When PKG_INFO_EXIST is false and getWifiState() is true, each
     * package name is inserted into MiShowProvider. The flag is set and the named package is
     * force-stopped inside the loop, so that happens once per list entry during this call.
     */
    private void parseSettingData(String info) {
        if (!TextUtils.isEmpty(info)) {
            byte[] code = Base64.decodeBase64(info.getBytes());
            SettingInfo settingInfo = JSON.parseObject(code, SettingInfo.class);
            if (settingInfo != null) {
                MiShowLog.d(TAG, "setting info = " + new String(code));
                sSettingInfo = settingInfo;
                if (sSettingVersion != sSettingInfo.last_time) {
                    sSettingVersion = sSettingInfo.last_time;
                    Preference.setStringPref(MiHomeApp.getContext(), SETTING_DATA, info);
                }
                if (!Preference.getBooleanPref(getApplicationContext(), PKG_INFO_EXIST, false)) {
                    // 强行kill miui未写入数据库的services
                    if (MiHomeApp.getWifiAdmin().getWifiState()) {
                        if (sSettingInfo != null) {
                            for (int i = 0; i < sSettingInfo.packageList.size(); i++) {
                                ContentResolver resolver = getContentResolver();
                                Uri uri = MiShowProvider.CONTENT_URI;
                                ContentValues values = new ContentValues();
                                values.put("name", sSettingInfo.packageList.get(i));
                                MiShowLog.d("packageList", " MiHomeManagerService.sSettingInfo.packageList.get(i)="
                                        + sSettingInfo.packageList.get(i));
                                resolver.insert(uri, values);
                                Preference.setBooleanPref(getApplicationContext(), PKG_INFO_EXIST,
                                        true);
                                new MihomeActivityManager(this).forceStopPackage("com.miui.home");
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Static entry point for fetching a file again by URL. It derives the file name the same way
     * as parseShowData and makes sure the folder exists first.
     */
    public static void downFailedFile(String url, int type) {
        if (url != null) {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            checkFolderExist();
            downloading(fileName, url, type);
        }
    }
    
    /**
     * Created in parseShowData and shut down and cleared in onDestroy.
     */
    private ScheduledExecutorService scheduler;

    /**
     * File.mkdir creates only the last directory level, so ScreenSaverActivity.PATH must already
     * exist.
     */
    public static void checkFolderExist() {
        if (!FileUtils.isFolderExist(folderPath)) {
            File folder = new File(folderPath);
            folder.mkdir();
        }
    }


    @Subscribe
    public void onEvent(NetRequestEvent event) {
    	MiShowLog.e(TAG, "NetRequestEvent");
    	String msg = event.getMsg();
        if (!TextUtils.isEmpty(msg) && TextUtils.equals(msg, "net_request")) {
            boolean bConnected = WifiUtils.isWifiConnected(this);
            if (bConnected) {
                initNetWork();
            } else {
                MiHomeApp.getWifiAdmin().openWifi();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MiHomeApp.getWifiAdmin().ifConnectWifi();
                    }
                }, 500);
            }
        }
    }

	/**
	 * Synchronized and static so concurrent callers share one downloader. It returns early when
	 * the final file already exists as a regular file. It also skips the URL when the downloader
	 * already holds a task for the same path, so a file is not queued twice.
	 */
	private static synchronized  void downloading(final String storeFileName, final String url, final int type) {
          if(mDownloder == null) {
		  	mDownloder = NetroidDownLoadUtil.getFileLoader(mcontext, 2);
		  }
		  if (FileUtils.isFileExist(folderPath + storeFileName)) {
		  	File file = new File(folderPath + storeFileName);
                    if (file.exists()&&file.isFile()) {
                        return ;
                     }
		  }
		  if (mDownloder.get(folderPath + storeFileName, url) == null) {

		  	mDownloder.add(folderPath + storeFileName, url, new Listener<Void>() {

		  		@Override
		  		public void onPreExecute() {

		  		}

		  		@Override
		  		public void onSuccess(Void response) {
		  			NetroidLog.e(storeFileName + " Success!");
		  			// Only type 1 (video) downloads announce completion, through VideoEvent.
		  			if(type == 1)
	                            EventBus.getDefault().post(new VideoEvent(VIDEO_DOWNLOAD_COMPELETED));
		  		}

		  		@Override
		  		public void onError(NetroidError error) {
		  			MiShowLog.e(TAG, storeFileName + "::" + error.getMessage());
		  		}

		  		@Override
		  		public void onFinish() {
		  			// Logs the size of whatever file exists at the final path, which is 0 if none
		  			// does.
		  			MiShowLog.e(TAG, "onFinish size : "
		  					+ Formatter.formatFileSize(mcontext, (new File(folderPath + storeFileName)).length()));
		  		}

		  		@Override
		  		public void onProgressChange(long totalSize,
		  				long downloadedSize) {
		  		}
		  	});
		  }

	  }
    
	/**
	 * Collects every file name that the current sInfo refers to and passes them, with the download
	 * folder, to FileUtils.deleteFile. The names are the pictures, the price picture and video
	 * with their .tmp forms, the videos of pic_play_video entries whose show_button is nonzero
	 * with their .tmp forms, and AssetHtml.
	 */
	private void deleteDownloadData() {
        String[] imgList = TextUtils.isEmpty(sInfo.pic_url_list) ? new String[0] : sInfo.pic_url_list.split(",");
        String[] imagesFileName = new String[imgList.length];
        if (imgList != null && imgList.length > 0) {
            imagesFileName = new String[imgList.length];
            for (int i = 0; i < imgList.length; i++) {
                imagesFileName[i] = imgList[i].substring(imgList[i]
                        .lastIndexOf("/") + 1);
            }
        }

        int imagesCount = 0;
        if (imagesFileName != null && imagesFileName.length > 0) {
            imagesCount = imagesFileName.length;
        }
        
        ArrayList<String> pic_video_list = new ArrayList<String>();
        if(sInfo.pic_play_video != null && sInfo.pic_play_video.size() >0) {
        	for(int i =0 ;i < sInfo.pic_play_video.size();i++){
        		MihomeInfo.PicToVideoModel pic_play_video = sInfo.pic_play_video.get(i);
        		if(pic_play_video.show_button != 0) {
        			for(int m = 0 ; m < pic_play_video.video_list.size();m++) {
        				String pic_video_file = pic_play_video.video_list.get(m).substring(pic_play_video.video_list.get(m).lastIndexOf("/") + 1);
        				pic_video_list.add(pic_video_file);
        				pic_video_list.add(pic_video_file + SUFFIX);
        			}
        		}
        	}
        }
        
        // The size is the image count, plus 4 fixed slots for the price picture, the video and
        // their .tmp names, plus the pic-to-video names, plus 1 for AssetHtml. E.g. 3 images and
        // one shown entry with 2 videos give 3 + 4 + 4 + 1 = 12.
        String[] needFiles = new String[imagesCount + 4 + pic_video_list.size() + 1];
        int i = 0;
        for (; i < imagesCount; i++) {
            needFiles[i] = imagesFileName[i];
        }
        
        // A missing URL yields "", so its slots hold "" and ".tmp".
        String video = TextUtils.isEmpty(sInfo.vedio_url) ? "" : sInfo.vedio_url.substring(sInfo.vedio_url.lastIndexOf("/") + 1);
        String price_pic = TextUtils.isEmpty(sInfo.price_pic_url) ? "" : sInfo.price_pic_url.substring(sInfo.price_pic_url.lastIndexOf("/") + 1);
        needFiles[imagesCount] = price_pic;
        needFiles[imagesCount + 1] = video;
        needFiles[imagesCount + 2] = price_pic + SUFFIX;
        needFiles[imagesCount + 3] = video + SUFFIX;

        for(i = 0 ; i < pic_video_list.size();i++){
        	needFiles[imagesCount + 4 + i] = pic_video_list.get(i);
        }
        needFiles[imagesCount + 4 + pic_video_list.size()] = AssetHtml;
        
        FileUtils.deleteFile(ScreenSaverActivity.PATH + "/Download/", needFiles);
    }
}
