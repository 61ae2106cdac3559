/*
 * Reports screen on, screen off and user-present events to one listener. requestScreenStateUpdate
 * stores the listener and registers a broadcast receiver for the three actions. It then at once
 * reports the current on/off state, read through a reflected PowerManager.isScreenOn, so the
 * listener hears the state before any broadcast arrives. stopScreenStateUpdate unregisters the
 * receiver and should only follow a request call, since Android throws IllegalArgumentException
 * for a receiver that is not registered. isScreenLocked is a separate static keyguard check.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

/**
 * 监听屏幕状态的工具类
 *
 */
public class ScreenObserver {

    private static String TAG = "ScreenObserver";

    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    /**
     * Static, so every instance shares the method looked up by the last constructor; it stays null
     * if the lookup failed.
     */
    private static Method mReflectScreenState;

    private Context mContext;

    /**
     * screen状态广播接收者
     *
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener is called without a null check; it is set before the receiver is
            // registered, so it is null only if null was passed in.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                MiShowLog.d(TAG, "SCREEN_ON");
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                MiShowLog.d(TAG, "SCREEN_OFF");
                mScreenStateListener.onScreenOff();
            }else if(Intent.ACTION_USER_PRESENT.equals(action)) {
                MiShowLog.d(TAG, "SCREEN_PRESENT");
                mScreenStateListener.onUserPresent();
            }
        }
    }

    /**
     * 获取屏幕是开还是关状态
     *
     */
    private void firstGetScreenState() {
        PowerManager manager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        if (isScreenOn(manager)) {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOn();
            }
        } else {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOff();
            }
        }
    }

    /**
     * 外部通过此函数，设置监听，并获取屏幕状态
     *
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        startScreenBroadcastReceiver();

        firstGetScreenState();
    }

    /**
     * 构造
     *
     */
    public ScreenObserver(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
        try {
            // A failed lookup is only logged; isScreenOn then reports false.
            mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
            mReflectScreenState.setAccessible(true);
        } catch (Exception e) {
            MiShowLog.d(TAG, "API < 7," + e);
        }
    }

    /**
     * 停止广播接收者，停止监听广播
     *
     */
    public void stopScreenStateUpdate() {
        mContext.unregisterReceiver(mScreenReceiver);
    }

    /**
     * 开始监听广播
     *
     */
    private void startScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * 返回屏幕是开还是关状态
     *
     */
    private static boolean isScreenOn(PowerManager pm) {
        // Any reflection failure, including a null method, leaves the default false, so the screen
        // is reported off.
        boolean screenState = false;
        try {
            screenState = (Boolean) mReflectScreenState.invoke(pm);
        } catch (Exception e) {
        }
        return screenState;
    }

    // 屏幕状态监听器
    public interface ScreenStateListener {
        // 返回给调用者屏幕状态信息
        public void onScreenOn();
        public void onScreenOff();
        public void onUserPresent();
    }

    /**
     * 判断屏幕是否处于锁定状态
     *
     */

    public static final boolean isScreenLocked(Context c) {
        KeyguardManager mKeyguardManager = (KeyguardManager) c
                .getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, such as when the lock screen is showing.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }
}
