/*
 * Keeps four on/off log switches, one per log tag, cached in static booleans and backed by
 * Preference under the LogConfig keys. The static block fills the cache the first time the class
 * is used. After that, isOpen and the getters read only the cache. Each setter changes the cached
 * flag and then persists it, so cache and store agree as long as writes go through these setters.
 * A value changed in Preference by other code is not seen until init() is called again.
 */
package com.xiaomi.mihomemanager.log;

import android.text.TextUtils;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.utils.Preference;

public class WriteLogManager {
    //全局的日志控制开关
    private static boolean OPEN_LOG_POWER_ON = false;
    private static boolean OPEN_LOG_VOICE_ON = false;
    private static boolean OPEN_BATTERY_ON = false;
    private static boolean OPEN_INSTALL_ON = false;

    static {
        // Runs once, when the class is first initialized, so every switch is loaded before isOpen
        // or a getter can read it.
        init();
    }

    //日志模块tag值可在此添加
    public static final String LOG_VOICE_ON = "voice";      //语音记录,对应SP_OPEN_LOG_VOICE_ON的开关

    public static final String LOG_POWER_ON = "poweron";      //开关机,对应SP_OPEN_LOG_POWER_ON的开关
    public static final String LOG_BATTERY_ON = "battery";    //电池日志,对应SP_OPEN_BATTERY_ON的开关
    public static final String LOG_INSTALL_ON = "install";    //APP安装日志,对应SP_OPEN_INSTALL_ON的开关

    /**
     * Maps a tag to its cached switch by exact, case-sensitive match, so "battery" returns
     * OPEN_BATTERY_ON while "Battery" falls to the default and returns false.
     */
    public static boolean isOpen(String tag) {
        boolean isOpen;
        // Catches null as well as "", which also keeps the string switch below from throwing on a
        // null tag.
        if (TextUtils.isEmpty(tag)) {
            isOpen = false;
        } else {
            switch (tag) {
                case LOG_POWER_ON:
                    isOpen = OPEN_LOG_POWER_ON;
                    break;
                case LOG_VOICE_ON:
                    isOpen = OPEN_LOG_VOICE_ON;
                    break;
                case LOG_BATTERY_ON:
                    isOpen = OPEN_BATTERY_ON;
                    break;
                case LOG_INSTALL_ON:
                    isOpen = OPEN_INSTALL_ON;
                    break;
                // Any tag not listed above counts as closed.
                default:
                    isOpen = false;
                    break;
            }
        }
        return isOpen;
    }

    /**
     * Reloads all four switches, each defaulting to false when nothing is stored under its key.
     */
    public static void init() {
        OPEN_LOG_POWER_ON = Preference.getBooleanPref(MiHomeApp.getContext(), LogConfig.SP_OPEN_LOG_POWER_ON, false);
        OPEN_LOG_VOICE_ON = Preference.getBooleanPref(MiHomeApp.getContext(), LogConfig.SP_OPEN_LOG_VOICE_ON, false);
        OPEN_BATTERY_ON = Preference.getBooleanPref(MiHomeApp.getContext(), LogConfig.SP_OPEN_BATTERY_ON, false);
        OPEN_INSTALL_ON = Preference.getBooleanPref(MiHomeApp.getContext(), LogConfig.SP_OPEN_INSTALL_ON, false);
    }

    /**
     * Updates the cache first and then persists; each of the four setters follows this same order.
     */
    public static void setSpLogPowerOn(boolean isOpen) {
        OPEN_LOG_POWER_ON = isOpen;
        Preference.setBooleanPref(MiHomeApp.getContext(), LogConfig.SP_OPEN_LOG_POWER_ON, isOpen);
    }

    public static void setSpLogVoiceOn(boolean isOpen) {
        OPEN_LOG_VOICE_ON = isOpen;
        Preference.setBooleanPref(MiHomeApp.getContext(), LogConfig.SP_OPEN_LOG_VOICE_ON, isOpen);
    }

    public static void setSpLogBatteryOn(boolean isOpen) {
        OPEN_BATTERY_ON = isOpen;
        Preference.setBooleanPref(MiHomeApp.getContext(), LogConfig.SP_OPEN_BATTERY_ON, isOpen);
    }

    public static void setSpLogInstallOn(boolean isOpen) {
        OPEN_INSTALL_ON = isOpen;
        Preference.setBooleanPref(MiHomeApp.getContext(), LogConfig.SP_OPEN_INSTALL_ON, isOpen);
    }

    /**
     * The getters return the cached value without reading Preference again.
     */
    public static boolean getSpLogPowerOn() {
        return OPEN_LOG_POWER_ON;
    }

    public static boolean getSpLogVoiceOn() {
        return OPEN_LOG_VOICE_ON;
    }

    public static boolean getSpLogBatteryOn() {
        return OPEN_BATTERY_ON;
    }

    public static boolean getSpLogInstallOn() {
        return OPEN_INSTALL_ON;
    }
}
