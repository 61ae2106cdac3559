/*
 * Copies every cookie string stored under PREF_COOKIES into a Cookie header on each outgoing
 * request; ReceivedCookiesInterceptor fills that preference from Set-Cookie replies.
 */
package com.xiaomi.mihomelib.network.interceptor;

import android.content.Context;

import com.xiaomi.mihomelib.network.utils.PreferenceUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求时带上保存的 cookie
 */
public class AddCookiesInterceptor implements Interceptor {

    /**
     * Package-visible so that ReceivedCookiesInterceptor writes under the same key.
     */
    static final String PREF_COOKIES = "pref_cookies";

    private Context mContext;

    public AddCookiesInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Set<String> cookies = PreferenceUtils.getSetPref(mContext, PREF_COOKIES, new HashSet<String>());
        if (cookies != null) {
            for (String cookie : cookies) {
                // addHeader, not header, so each stored cookie becomes its own Cookie header
                // instead of replacing the one before.
                builder.addHeader("Cookie", cookie);
            }
        }
        return chain.proceed(builder.build());
    }
}
