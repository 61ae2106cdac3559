/*
 * Sets on every request the headers the HeaderCollector returns at that moment, so the map is read
 * again for each call.
 */
package com.xiaomi.mihomelib.network.interceptor;

import com.xiaomi.mihomelib.network.header.HeaderCollector;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为每个请求加上 HeaderCollector 给出的 header
 */
public class HeaderInterceptor implements Interceptor {

    private HeaderCollector mHeaderCollector;

    public HeaderInterceptor(HeaderCollector headerCollector) {
        mHeaderCollector = headerCollector;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // A null collector or a null map leaves the request unchanged.
        Map<String, Object> headers = mHeaderCollector == null ? null : mHeaderCollector.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                // header() replaces an earlier header of the same name, and String.valueOf turns a
                // null value into the text null.
                builder.header(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return chain.proceed(builder.build());
    }
}
