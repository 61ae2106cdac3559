/*
 * Reflection helpers: look up a class by name, and call a declared method with access checks
 * turned off, logging the failure where it would otherwise throw.
 */
package com.xiaomi.mihomemanager.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    public static Class<?> forName(String className) throws ClassNotFoundException {
        // Uses this class's loader and initializes the class. A missing class reaches the caller
        // as the exception.
        return Class.forName(className);
    }

    /**
     * Calls a method that cls declares, also a non-public one, on target. Returns its result, or
     * null when the call fails (the failure is logged).
     */
    public static Object invokeMethod(Object target, Class<?> cls, String methodName,
                                      Class<?>[] parameterTypes, Object... args) {
        try {
            // getDeclaredMethod finds only methods declared by cls itself, not inherited ones, and
            // parameterTypes must match exactly. For a static method, target may be null.
            Method method = cls.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.e(TAG, methodName + ": " + e);
            // A void method, or one that returns null, also gives null, so null alone does not
            // prove a failure.
            return null;
        }
    }
}
