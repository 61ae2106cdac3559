/*
 * Rewrites caching for OkHttp calls: offline it forces the request to be answered from cache,
 * online it marks every reply cacheable for 60 seconds.
 */
package com.xiaomi.mihomelib.network.interceptor;

import android.content.Context;

import com.xiaomi.mihomelib.network.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 缓存拦截器：无网络时只读缓存，有网络时按 Cache-Control 缓存 60 秒
 */
public class CacheInterceptor implements Interceptor {

    private Context mContext;

    public CacheInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetworkUtils.isNetWorkConnected(mContext)) {
            // FORCE_CACHE lets OkHttp answer only from cache; with nothing cached the call gets a
            // 504 response.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            return chain.proceed(request);
        }
        Response response = chain.proceed(request);
        return response.newBuilder().removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=60").build();
    }
}
