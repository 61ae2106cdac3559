/*
 * Upgrades plain HTTP requests passing through an OkHttp chain to HTTPS before they are sent;
 * HTTPS requests go on unchanged.
 */
package com.xiaomi.mihomemanager.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RedirectInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!request.isHttps()) {
            // String.replace swaps every "http" substring in the full URL text, not only the
            // scheme.
            String newRequestUrl = request.url().toString().replace("http", "https");
            request = request.newBuilder().url(newRequestUrl).build();
        }

        return chain.proceed(request);
    }
}
