/*
 * Sends each line from OkHttp's HttpLoggingInterceptor to Android's debug log under this class's
 * tag, prefixed with "Retrofit: ".
 */
package com.xiaomi.mihomelib.network.interceptor;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 日志拦截器
 */
public class RxHttpLogger implements HttpLoggingInterceptor.Logger {

    private static final String TAG = RxHttpLogger.class.getSimpleName();

    @Override
    public void log(String message) {
        Log.d(TAG, "Retrofit: " + message);
    }
}
