/*
 * String keys under which each log switch is stored and read through Preference by
 * WriteLogManager.
 */
package com.xiaomi.mihomemanager.log;

public class LogConfig {
    public static final String SP_OPEN_LOG_POWER_ON = "SP_OPEN_LOG_POWER_ON";
    public static final String SP_OPEN_LOG_VOICE_ON = "SP_OPEN_LOG_VOICE_ON";
    public static final String SP_OPEN_BATTERY_ON = "SP_OPEN_BATTERY_ON";
    public static final String SP_OPEN_INSTALL_ON = "SP_OPEN_INSTALL_ON";

}
