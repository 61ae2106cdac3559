/*
 * Wraps android.util.Log in static methods that log the literal "null." when StringUtils.isEmpty
 * judges the content empty. Only the debug level is gated, by a static switch that starts on. Each
 * method's TAG parameter shadows the unused TAG field.
 */
package com.xiaomi.mihomemanager.utils;

import android.util.Log;

public class MiShowLog {

	private static final String TAG = "MiShowLog";

	/**
	 * Read only by d; the i, w and e methods log regardless of this switch.
	 */
	private static boolean debugModel = true;

	public static boolean getDebugMode() {
		return debugModel;
	}

	public static void setDebugMode(boolean debugModel) {
		MiShowLog.debugModel = debugModel;
	}

	public static void i(String TAG, String content) {
		if (StringUtils.isEmpty(content)) {
			Log.i(TAG, "null.");
		} else {
			Log.i(TAG, content);
		}
	}

	public static void d(String TAG, String content) {
		if (debugModel) {
			if (StringUtils.isEmpty(content)) {
				Log.d(TAG, "null.");
			} else {
				Log.d(TAG, content);
			}
		}
	}

	public static void w(String TAG, String content) {
		if (StringUtils.isEmpty(content)) {
			Log.w(TAG, "null.");
		} else {
			Log.w(TAG, content);
		}
	}

	public static void e(String TAG, String content) {
		if (StringUtils.isEmpty(content)) {
			Log.e(TAG, "null.");
		} else {
			Log.e(TAG, content);
		}
	}

}
