/*
 * Clears the lock-screen owner information through reflection on the platform's internal
 * LockPatternUtils class. The owner text is set to an empty string for user id 0. On API 23 and
 * above, a second, newly constructed instance also switches the owner-info display off. Reflective
 * failures, such as a missing class or method, are caught and only printed.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class LockPatternUtils {
    public static final String TAG = "LockPatternUtils";

    public static void clearOwnerInfo(Context context) {
        try {
            Class<?> LockPatternUtils =
                    Class.forName("com.android.internal.widget.LockPatternUtils");
            Method setOwnerInfo = LockPatternUtils.getMethod("setOwnerInfo", new Class[]{String.class, int.class});
            setOwnerInfo.setAccessible(true);
            Constructor lockPatternUtilsCon = LockPatternUtils.getConstructor(Context.class);

            Object lockPatternUtilsInstance = lockPatternUtilsCon.newInstance(context);
            // The second argument is the user id, and 0 is passed for both calls.
            setOwnerInfo.invoke(lockPatternUtilsInstance, new Object[]{"", 0});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Method setOwnerInfoEnabled = LockPatternUtils.getMethod("setOwnerInfoEnabled", new Class[]{boolean.class,
                        int.class});
                setOwnerInfoEnabled.setAccessible(true);
                lockPatternUtilsInstance = lockPatternUtilsCon.newInstance(context);
                setOwnerInfoEnabled.invoke(lockPatternUtilsInstance, new Object[]{false, 0});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
