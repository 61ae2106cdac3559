/*
 * Sets a wake-up time for a package by calling setWakeUpTime(String, long) through reflection,
 * looked up on miui.security.SecurityManager and invoked on the object returned by the "security"
 * system service. A missing class or method, an access failure, or an exception thrown inside the
 * call is logged and swallowed, so the caller gets no signal that it failed.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SchedulePowerOn {
	public static void setWakeUpTime(Context context,String packageName,long time){

		try {
			Class<?> securityManagerclass = Class.forName("miui.security.SecurityManager");
			Method method = securityManagerclass.getMethod("setWakeUpTime",new Class[]{String.class,long.class});
			method.setAccessible(true);
			Object obj = context.getSystemService("security");
			method.invoke(obj,packageName,time);
		} catch (ClassNotFoundException e) {
			Logger.d("quill",e.getMessage());
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Logger.d("quill",e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Logger.d("quill",e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Logger.d("quill",e.getMessage());
			e.printStackTrace();
		}
	}
}
