/*
 * Every call loads the hidden class and looks up its method anew, then invokes it as a static
 * method with null as the receiver. Nothing is cached between calls.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads and writes system properties through the hidden android.os.SystemProperties, found by
 * reflection. Setting a property needs the system uid; failures are only logged.
 */
public class SystemPropertiesProxy {
    private static final String TAG = "SystemPropertiesProxy";
    private static final String CLASS_NAME = "android.os.SystemProperties";

    /**
     * The value of key, or "" when it is unset or cannot be read.
     */
    public static String get(Context context, String key) {
        try {
            // The context's class loader delegates to the boot loader that holds framework
            // classes. set reaches the same class through Class.forName.
            Class<?> systemProperties = context.getClassLoader().loadClass(CLASS_NAME);
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            Log.e(TAG, "get " + key + ": " + e);
            return "";
        }
    }

    /**
     * The value of key as an int, or def when it is unset, not a number or cannot be read.
     */
    public static int getInt(Context context, String key, int def) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass(CLASS_NAME);
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            // def is passed to the hidden getInt as well, so the same fallback comes back whether
            // the property API or the catch below supplies it.
            return (Integer) getInt.invoke(null, key, def);
        } catch (Exception e) {
            Log.e(TAG, "getInt " + key + ": " + e);
            return def;
        }
    }

    public static void set(String key, String value) {
        try {
            Class<?> systemProperties = Class.forName(CLASS_NAME);
            Method set = systemProperties.getMethod("set", String.class, String.class);
            // The call returns nothing and failures are swallowed. A caller that must know whether
            // the write took effect reads the key back with get.
            set.invoke(null, key, value);
        } catch (Exception e) {
            Log.e(TAG, "set " + key + ": " + e);
        }
    }
}
