/*
 * Stores the Set-Cookie values of each reply under the preference that AddCookiesInterceptor
 * reads, so later requests send them back.
 */
package com.xiaomi.mihomelib.network.interceptor;

import android.content.Context;

import com.xiaomi.mihomelib.network.utils.PreferenceUtils;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 保存服务端返回的 cookie
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    private Context mContext;

    public ReceivedCookiesInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.headers("Set-Cookie").isEmpty()) {
            // The new set holds only this reply's values, each kept whole with its attributes; a
            // reply without Set-Cookie leaves the stored cookies as they are.
            HashSet<String> cookies = new HashSet<>(response.headers("Set-Cookie"));
            PreferenceUtils.setSetPref(mContext, AddCookiesInterceptor.PREF_COOKIES, cookies);
        }
        return response;
    }
}
