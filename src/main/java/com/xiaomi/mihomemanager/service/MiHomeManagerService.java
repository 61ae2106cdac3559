/*
 * Holds the shared content, settings and APK info in static volatile fields that other code reads
 * and replaces. onCreate registers for EventBus events, screen changes and Wi-Fi network changes
 * and runs the screen-off routine once; onStartCommand syncs or brings Wi-Fi up; onDestroy undoes
 * each registration. One Handler carries the idle timer: screen off arms it, screen on cancels it,
 * and when it fires the device is cleared and restarted.
 */
package com.xiaomi.mihomemanager.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mihome.background.ClearMiuiHomeReceiver;
import com.xiaomi.mihome.background.OnBootReceiver;
import com.xiaomi.mihome.background.WifiStateReceiver;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.model.ApkInfo;
import com.xiaomi.mihomemanager.model.ContentInfo;
import com.xiaomi.mihomemanager.model.NetRequestEvent;
import com.xiaomi.mihomemanager.model.SettingInfo;
import com.xiaomi.mihomemanager.model.UserTouchEvent;
import com.xiaomi.mihomemanager.receiver.OnUpdateAlarmReceiver;
import com.xiaomi.mihomemanager.utils.ApkUtil;
import com.xiaomi.mihomemanager.utils.AppBehaviorData;
import com.xiaomi.mihomemanager.utils.ClearUtil;
import com.xiaomi.mihomemanager.utils.ClockingUtils;
import com.xiaomi.mihomemanager.utils.DataParserManager;
import com.xiaomi.mihomemanager.utils.MiShowLog;
import com.xiaomi.mihomemanager.utils.NetWorkUtil;
import com.xiaomi.mihomemanager.utils.PackagesInfo;
import com.xiaomi.mihomemanager.utils.ScreenBrightnessTool;
import com.xiaomi.mihomemanager.utils.ScreenObserver;
import com.xiaomi.mihomemanager.utils.UploadUtil;
import com.xiaomi.mihomemanager.utils.VolumeTool;
import com.xiaomi.mihomemanager.utils.WifiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Background service: restores and syncs the content and settings, applies brightness, volume and
 * screen timeout when the screen goes off, and after the idle period opens the screensaver and
 * wipes the demo device.
 */
public class MiHomeManagerService extends Service implements ScreenObserver.ScreenStateListener {
    public static final String TAG = "MiHomeManagerService";

    /**
     * Filled outside this class and read on every screen-off; while it is null the idle timer
     * falls back to one second.
     */
    public static volatile ContentInfo sInfo;
    public static volatile SettingInfo sSettingInfo;
    public static volatile ApkInfo sApkInfo;

    public static volatile long sVersion = 0;
    public static volatile long sSettingVersion = 0;
    public static volatile long sCompareVersion = 0;

    public static volatile boolean updating = false;

    public static String mWallpaperName;

    private ScreenBrightnessTool mScreenBrightnessTool;
    private VolumeTool mVolumeTool;
    private ScreenObserver mScreenObserver;
    private WifiStateReceiver mWifiStateReceiver;
    /**
     * Made while the service is built on the main thread, so every delayed runnable here runs on
     * the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);

        // Cancels OnUpdateAlarmReceiver polling as the service comes up; onDestroy does the same
        // as it goes.
        OnUpdateAlarmReceiver.stopPollingService(MiHomeApp.getContext(), OnUpdateAlarmReceiver.class);
        mScreenBrightnessTool = ScreenBrightnessTool.Builder(this);
        mVolumeTool = VolumeTool.Builder(this);
        mScreenObserver = new ScreenObserver(this);
        DataParserManager.init();
        mScreenObserver.requestScreenStateUpdate(this);
        // Wi-Fi state changes reach only receivers registered at run time.
        mWifiStateReceiver = new WifiStateReceiver();
        registerReceiver(mWifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Run once at start so the settings are applied and the idle timer is armed even before
        // any screen change.
        ScreenOffFunction();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        OnBootReceiver.isFirstSet = false;
        mScreenObserver.stopScreenStateUpdate();
        // Cancels a pending idle timer so the clear and restart can't fire after the service is
        // gone.
        mHandler.removeCallbacks(mScreenSaverRunnable);
        unregisterReceiver(mWifiStateReceiver);
        OnUpdateAlarmReceiver.stopPollingService(MiHomeApp.getContext(), OnUpdateAlarmReceiver.class);
        MiShowLog.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * With Wi-Fi connected: content and settings sync, update check, pre-install switch, timing
     * and behaviour uploads. Otherwise Wi-Fi is turned on and a connection is asked for.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, not only the first, so each startService call repeats the
        // sync or the Wi-Fi bring-up.
        ClockingUtils.ifClearClock();
        if (WifiUtils.isWifiConnected(this)) {
            NetWorkUtil.initNetWork();
            NetWorkUtil.checkUpdate();
            NetWorkUtil.getIsPreInstall();
            UploadUtil.uploadAllResponseTime();
            AppBehaviorData.getInstance().retryUpload();
            WifiUtils.getWifiAdmin().ifConnectWifi();
        } else {
            openWifi();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void openWifi() {
        WifiUtils.getWifiAdmin().changeWifiState(true);
        // Asks for a connection 500 ms after enabling Wi-Fi, so the radio has time to come up
        // first.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WifiUtils.getWifiAdmin().ifConnectWifi();
            }
        }, 500);
    }

    @Override
    public void onUserPresent() {
    }

    @Override
    public void onScreenOn() {
        mHandler.removeCallbacks(mScreenSaverRunnable);
    }

    @Override
    public void onScreenOff() {
        MiShowLog.e(TAG, "onScreenOff");
        ScreenOffFunction();
    }

    public void ScreenOffFunction() {
        // Removed first so that repeated screen-offs restart the countdown instead of stacking
        // several timers.
        mHandler.removeCallbacks(mScreenSaverRunnable);
        if (sInfo != null) {
            if (mScreenBrightnessTool != null) {
                mScreenBrightnessTool.setMode(ScreenBrightnessTool.SCREEN_BRIGHTNESS_MODE_MANUAL);
                if (sInfo.brightness == 0) {
                    // A brightness of 0 is taken as unset and replaced by 90 in sInfo itself, so
                    // the shared content keeps 90 afterwards.
                    sInfo.brightness = 90;
                }
                mScreenBrightnessTool.setBrightness(sInfo.brightness);
                mScreenBrightnessTool.setScreenOffTime(sInfo.screenclose_free_period * 1000);
            } else {
                Log.d(TAG, "Error: mScreenBrightnessTool is null");
            }
            // Volumes are restored only when the music volume is 0; a volume above zero is left as
            // it is.
            if (mVolumeTool.getmusicVolume() == 0) {
                mVolumeTool.setAllVolume(sInfo.media_volume, sInfo.ring_volume);
            }

            // The idle timer, in seconds: with screensaver_free_period 300 the clear and restart
            // runs 300 s after the screen went off, unless the screen comes on first.
            mHandler.postDelayed(mScreenSaverRunnable, sInfo.screensaver_free_period * 1000);
        } else {
            mHandler.postDelayed(mScreenSaverRunnable, 1000);
        }
    }

    private Runnable mScreenSaverRunnable = new Runnable() {
        @Override
        public void run() {
            ClearUtil.restart();
            ClearUtil.clearAndRestartWrapper(MiHomeApp.getContext());
        }
    };

    /**
     * Cleans the MIUI desktop every clean_desktop_period minutes of the current content.
     */
    private void clearMiuiHome() {
        AlarmManager mgr = (AlarmManager) MiHomeApp.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent it = new Intent(MiHomeApp.getContext(), ClearMiuiHomeReceiver.class);
        // Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
        // setRepeating replaces the earlier alarm instead of adding one; from API level S the flag
        // must also say IMMUTABLE.
        PendingIntent sender = PendingIntent.getBroadcast(MiHomeApp.getContext(), 1, it,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        // First run at once, then every clean_desktop_period minutes: 30 gives 30 * 60 * 1000 =
        // 1800000 ms, and 60L keeps the product in long arithmetic so a large period can't
        // overflow int.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                sInfo.clean_desktop_period * 60L * 1000L, sender);
    }

    /**
     * DataParserManager posts this when new content has been taken into sInfo.
     */
    @Subscribe
    public void onEvent(UserTouchEvent event) {
        // Only this exact message starts the cleanup schedule and the APK install; other
        // UserTouchEvents are ignored.
        if (TextUtils.equals(event.getMsg(), "user touch icon")) {
            clearMiuiHome();
            ApkUtil.installAndLoadApk(PackagesInfo.getInstalledApps(false));
        }
    }

    /**
     * Runs on the posting thread, EventBus's default mode: it syncs at once when Wi-Fi is
     * connected, otherwise turns Wi-Fi on and asks for a connection.
     */
    @Subscribe
    public void onEvent(NetRequestEvent event) {
        MiShowLog.e(TAG, "NetRequestEvent");
        if (TextUtils.equals(event.getMsg(), "net_request")) {
            if (WifiUtils.isWifiConnected(this)) {
                NetWorkUtil.initNetWork();
            } else {
                openWifi();
            }
        }
    }
}
