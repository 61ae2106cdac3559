/*
 * Loads the platform's internal LockPatternUtils class by reflection, sets the lock-screen owner
 * info text to an empty string, and then disables owner info. Both calls pass user id 0. Any
 * failure, such as a missing class or method or a rejected call, is caught and printed, so the
 * caller gets no sign that nothing changed.
 */
package com.xiaomi.utils;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 通过反射调用系统 LockPatternUtils 处理锁屏所有者信息
 */
public class LockPatternUtils {
	
	public static final String TAG = "LockPatternUtils";
	
	/**
	 * 清除锁屏所有者信息并将其禁用
	 */
	public static void clearOwnerInfo(Context context){
		try {
			Class<?> cLockPatternUtils = Class.forName("com.android.internal.widget.LockPatternUtils");
			Method setOwnerInfoMethod = cLockPatternUtils.getMethod("setOwnerInfo", String.class, int.class);
			Method setOwnerInfoEnabledMethod = cLockPatternUtils.getMethod("setOwnerInfoEnabled", boolean.class,int.class);
			
			setOwnerInfoMethod.setAccessible(true);
			setOwnerInfoEnabledMethod.setAccessible(true);
			Constructor<?> con = cLockPatternUtils.getConstructor(Context.class);
			// A separate instance is built for each invoke; the text is cleared before the feature
			// is switched off.
			setOwnerInfoMethod.invoke(con.newInstance(context), "",0);
			setOwnerInfoEnabledMethod.invoke(con.newInstance(context), (boolean)false, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
