package com.xiaomi.mihomelib.network.interceptor;

import android.content.Context;

import com.xiaomi.mihomelib.network.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 缓存读取拦截器
 */

public class NetCacheInterceptor implements Interceptor {

    private Context mContext;

    public NetCacheInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Connectivity is checked before the call, so a connection lost during the request still
        // gets the 60-second header.
        if (NetworkUtils.isNetWorkConnected(mContext)) {
            // 网络正常时，响应头设置 Cache-Control:public, max-age=60
            int maxAge = 60;
            Response originalResponse = chain.proceed(request);
            return originalResponse.newBuilder().removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + maxAge).build();
        } else {
            // 没有网络时，不修改响应
            return chain.proceed(request);
        }
    }
}
