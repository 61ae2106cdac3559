/*
 * Hosts the screensaver: it shows a content fragment chosen by play mode, keeps the screen on
 * above the lock screen, and leaves for SplashActivity when the user interacts. The mode comes
 * from MiConfig screen data when sIsNewVersion is set, otherwise from MiHomeManagerService.sInfo.
 * switchFragment maps it to the image, video, Mystify or panorama fragment, and EventBus events
 * request the same rebuild. Accelerometer movement, the second sensor helper and Back all lead to
 * openActivity, whose isClick flag blocks repeat launches until the next onResume. onResume and
 * onPause pair the sensor start/stop, the wake lock and the clocking utility.
 */
package com.xiaomi.mihomemanager.ui.screensaver;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ImgFragmentEvent;
import com.xiaomi.mihomemanager.model.UserTouchEvent;
import com.xiaomi.mihomemanager.onetrack.OneTrackAnalytics;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.BaseActivity;
import com.xiaomi.mihomemanager.ui.SplashActivity;
import com.xiaomi.mihomemanager.utils.AppUtils;
import com.xiaomi.mihomemanager.utils.ClearUtil;
import com.xiaomi.mihomemanager.utils.ClockingUtils;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.MiShowLog;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.SensorManagerHelper;
import com.xiaomi.mihomemanager.utils.StringUtils;
import com.xiaomi.mihomemanager.utils.WifiUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenSaverActivity extends BaseActivity {
    private static final int DISABLE_NONE = 0x00000000;
    private static final int DISABLE_EXPAND = 0x00010000;
    private SensorManager sensorManager;
    private PowerManager.WakeLock mWakeLock;
    private int mode = 0;//0表示幻灯片播放，1表示视频，3表示宫格全景视频播放。
    /**
     * Static and volatile, so it is shared by every instance and visible across threads.
     * openActivity sets it and onResume clears it.
     */
    public static volatile boolean isClick = false;
    SensorManagerHelper accSensorHelper;
    SensorManagerHelper foldSeneorHelper;

    /**
     * Read once in onCreate from pref_status_bar_enable, default true. When false, movement no
     * longer exits, Back is swallowed and status bar expansion is disabled.
     */
    private boolean enableTouch;
    /**
     * When true, onResume skips the fragment rebuild, the wake lock and the lock-screen window
     * flags.
     */
    public static boolean video_back;
    private RelativeLayout mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onEvent can fire for the activity's whole
        // lifetime, including while paused.
        EventBus.getDefault().register(this);
        mLoadingView = findViewById(R.id.loading_layout);
        mLoadingView.setVisibility(View.VISIBLE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        SensorManagerHelper.OnSensorChangeListener onSensorChangeListener = new SensorManagerHelper.OnSensorChangeListener() {
            @Override
            public void onSensorChanged() {
                if (MiHomeManagerService.sInfo == null) {
                    return;
                }
                if (Device.IS_FOLD_DEVICE && !Device.inLargeScreen()) {
                    return;
                }
                // In panorama mode (3) or with touch disabled, movement never exits.
                if (mode != 3 && enableTouch) {
                    if (MiConfig.sIsNewVersion) {
                        openActivity();
                    } else {
                        String sku = Preference.getStringPref(MiHomeApp.getContext(),
                                "pref_show_mj_device_sku", "");
                        // On the old config path with a price picture and no saved SKU, exiting
                        // needs a non-blank URL and no earlier click. Otherwise any movement
                        // exits.
                        if (!StringUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url)
                                && StringUtils.isEmpty(sku)) {
                            if (!TextUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url.trim()) && !isClick) {
                                openActivity();
                            }
                        } else {
                            openActivity();
                        }
                    }
                }
                // Stops listening after the first event that passes the null and fold checks, so
                // there is one exit attempt per resume; onResume restarts it.
                accSensorHelper.stop(sensorManager);
            }
        };
        accSensorHelper = new SensorManagerHelper(Sensor.TYPE_ACCELEROMETER);
        accSensorHelper.setOnSensorChangeListener(onSensorChangeListener);
        accSensorHelper.setRotateScreen(new SensorManagerHelper.OnRotateScreen() {
            @Override
            public void onRotateScreen(int state) {
                // Follows device rotation only when the new config asks for orientation 1 or the
                // old info has is_landscape "1".
                if (MiConfig.sIsNewVersion && MiConfig.sScreenData != null
                        && MiConfig.sScreenData.orientation == 1) {
                    ScreenSaverActivity.this.setRequestedOrientation(state);
                } else if (MiHomeManagerService.sInfo != null
                        && "1".equalsIgnoreCase(MiHomeManagerService.sInfo.is_landscape)) {
                    ScreenSaverActivity.this.setRequestedOrientation(state);
                }
            }
        });
        SensorManagerHelper.OnSensorChangeListener onFoldSensorChangeListener = new SensorManagerHelper.OnSensorChangeListener() {
            @Override
            public void onSensorChanged() {
                if (MiHomeManagerService.sInfo == null) {
                    return;
                }
                // Exits only while AppUtils reports this activity as not in the background.
                if (!AppUtils.isBackground(ScreenSaverActivity.this)) {
                    openActivity();
                }
            }
        };
        // Second helper on a numeric sensor type. Its events exit whenever sInfo is set,
        // regardless of mode or enableTouch.
        foldSeneorHelper = new SensorManagerHelper(33171087);
        foldSeneorHelper.setOnSensorChangeListener(onFoldSensorChangeListener);
        enableTouch = Preference.getBooleanPref(MiHomeApp.getContext(), "pref_status_bar_enable",true);
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.screen_saver,null);
    }

    @Override
    protected void onResume() {
        // Cleared so this visit can exit again after an earlier openActivity.
        isClick = false;
        if (accSensorHelper != null) {
            accSensorHelper.start(sensorManager);
        }
        if (foldSeneorHelper != null) {
            foldSeneorHelper.start(sensorManager);
        }
        // When video_back is false, rebuilds the content for the current mode, wakes the screen
        // and shows over the keyguard.
        if (!video_back) {
            switchFragment("user touch icon");
            acquireWakeLock();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ClearUtil.dismissKeyguard(ScreenSaverActivity.this);
        }
        MiShowLog.d("ScreenSaverActivity","ScreenSaverActivity  onResume video_back = "+video_back);
        WifiUtils.getWifiAdmin().ifConnectWifi();
        ClockingUtils.endClock();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (accSensorHelper != null) {
            accSensorHelper.stop(sensorManager);
        }
        if (foldSeneorHelper != null) {
            foldSeneorHelper.stop(sensorManager);
        }
        MiShowLog.d("ScreenSaverActivity","ScreenSaverActivity onPause");
        // Releasing sets mWakeLock to null, so the next onResume creates and acquires a new lock.
        releaseWakeLock();
        ClockingUtils.startClock();
        // Counts each time the screensaver leaves the foreground, next to restarting the clock
        // that onResume ends.
        ClockingUtils.picupCount++;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Does not call super, so no instance state is written and no fragments come back from a
     * bundle; onResume rebuilds them through switchFragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onBackPressed() {
        MiShowLog.d("ScreenSaverActivity","onBackPressed video_back = "+video_back);
        // In slideshow mode with the image fragment's foreground view showing, Back is forwarded
        // to that fragment and the screen is kept awake instead of leaving.
        if (mode == 0 && !video_back && ScreenSaverImagesFragment.foreground_view_visibility) {
            EventBus.getDefault().post(new ImgFragmentEvent("back_press"));
            // Does nothing if the lock from onResume is still held, because acquireWakeLock acts
            // only when mWakeLock is null.
            acquireWakeLock();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        if (MiConfig.sIsNewVersion) {
            if (!isClick) {
                openActivity();
            }
        } else {
            // The old config path exits only with a non-empty price picture, and on a fold device
            // only on the large screen. The new config exits on the first Back.
            if (MiHomeManagerService.sInfo == null) return;
            if (TextUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url)) return;
            if (!isClick) {
                if (Device.IS_FOLD_DEVICE) {
                    if (Device.inLargeScreen()) {
                        openActivity();
                    }
                } else {
                    openActivity();
                }
            }
        }
    }

    private void acquireWakeLock() {
        // Creates and acquires at most one lock. ACQUIRE_CAUSES_WAKEUP plus the reflected wakeUp
        // turn the screen on if it was off.
        if (mWakeLock == null) {
            PowerManager powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenSaver");
            mWakeLock.acquire();
            wakeUp(powerManager);
        }
    }

    public void releaseWakeLock() {
        // Releases only a held lock, then clears the field so acquireWakeLock can create another.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private void openActivity() {
        // Set before the launch so the sensor and Back paths see it and do not start
        // SplashActivity again; finish then ends the screensaver.
        isClick = true;
        startActivity(new Intent(ScreenSaverActivity.this, SplashActivity.class));
        recordPickStat();
        finish();
    }

    @Subscribe
    public void onEvent(UserTouchEvent mEvent) {
        // Both messages go to switchFragment, which always reloads on a touch but reloads after a
        // completed download only in video or panorama mode.
        String msg = mEvent.getMsg();
        if (TextUtils.equals(msg, "user touch icon")) {
            switchFragment("user touch icon");
        }
        if (TextUtils.equals(msg, "download_completed")) {
            switchFragment("download_completed");
        }
    }

    public void switchFragment(String flag) {
        // mode keeps its previous value when neither config source is available.
        if (MiConfig.sIsNewVersion && MiConfig.sScreenData != null) {
            mode = MiConfig.sScreenData.type;
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (MiHomeManagerService.sInfo != null) {
            mode = MiHomeManagerService.sInfo.play_type;
        }
        //此处全部以栈的方式管理
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // 下载完成时，幻灯片（0）和 Mystify（2）模式不重新加载
        if (TextUtils.equals(flag, "user touch icon")
                || (TextUtils.equals(flag, "download_completed") && mode != 0 && mode != 2)) {
            if (mode == 0) {
                // commitAllowingStateLoss lets the swap run from an EventBus callback even after
                // state has been saved.
                getFragmentManager().beginTransaction().replace(R.id.container, ScreenSaverImagesFragment.newInstance()).commitAllowingStateLoss();
            } else if (mode == 1) {
                getFragmentManager().beginTransaction().replace(R.id.container, ScreenSaverVideoFragment.newInstance()).commitAllowingStateLoss();
            } else if (mode == 2) {
                getFragmentManager().beginTransaction().replace(R.id.container, ScreenSaverMystifyFragment.newInstance()).commitAllowingStateLoss();
            } else if (mode == 3) {
                getFragmentManager().beginTransaction().replace(R.id.container, PanoFragment.newInstance()).commitAllowingStateLoss();
            }
        }

        // Hidden on every call, whether or not a fragment was replaced.
        mLoadingView.setVisibility(View.GONE);
    }

    private void wakeUp(PowerManager powerManager) {
        try {
            // PowerManager.wakeUp(long, String) is looked up by reflection. If it is missing or
            // throws, the stack trace is printed and only the wake lock remains.
            Method method = PowerManager.class.getMethod("wakeUp", long.class, String.class);
            method.setAccessible(true);
            method.invoke(powerManager, SystemClock.uptimeMillis(), "wakeUp");
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplied on every focus change so the status bar setting holds after another window
        // takes focus.
        disableStatusBar();
        super.onWindowFocusChanged(hasFocus);
    }

    public void disableStatusBar() {
        // Calls disable on the statusbar service by reflection: DISABLE_NONE leaves the bar alone
        // when touch is enabled, and DISABLE_EXPAND stops it being pulled down otherwise. Any
        // failure is printed and ignored.
        Object statusBarManager = getSystemService("statusbar");
        Method expand;
        try {
            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
            expand = statusBarManagerClass.getMethod("disable", int.class);
            if (enableTouch){
                expand.invoke(statusBarManager, DISABLE_NONE);
            }else {
                expand.invoke(statusBarManager, DISABLE_EXPAND);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //禁用菜单键，不可触摸时也禁用返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so with touch disabled onBackPressed never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && !enableTouch) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void recordPickStat() {
        Map<String, Object> params = new HashMap<>();
        // Fixed tip identifier sent with every Pick event.
        params.put("tip", "148.2.0.1.2742");
        OneTrackAnalytics.track("Pick", params);
    }
}
