/*
 * Rewrites each outgoing request onto a configured base URL, but only when the config's debug flag
 * is set; otherwise the request is sent unchanged. In debug, the debug-mode flag picks the debug
 * or the release base URL. That URL is validated, then merged with the request's own path by
 * DomainUrlParser. The new URL is logged before the request proceeds.
 */
package com.xiaomi.mihomelib.network.interceptor;

import android.util.Log;

import com.xiaomi.mihomelib.network.config.NetWorkConfig;
import com.xiaomi.mihomelib.network.parser.DomainUrlParser;
import com.xiaomi.mihomelib.network.utils.HttpUrlUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * BaseUrlInterceptor. Changes the base url of requests, only in debug. Otherwise requests pass unchanged; see also
 * {@link MutiBaseUrlInterceptor}
 */
public class BaseUrlInterceptor implements Interceptor {

    private static final String TAG = BaseUrlInterceptor.class.getSimpleName();

    private NetWorkConfig mNetWorkConfig;

    public BaseUrlInterceptor(NetWorkConfig netWorkConfig) {
        this.mNetWorkConfig = netWorkConfig;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Release builds skip all URL work, so neither base URL is parsed or validated.
        if (!mNetWorkConfig.isDebug) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        HttpUrl checkedUrl;
        if (mNetWorkConfig.isDebugMode) {
            // An unparsable base URL makes checkUrl throw InvalidUrlException, which leaves
            // intercept and fails the call.
            checkedUrl = HttpUrlUtils.checkUrl(mNetWorkConfig.debugBaseUrl);
        } else {
            checkedUrl = HttpUrlUtils.checkUrl(mNetWorkConfig.releaseBaseUrl);
        }
        if (checkedUrl != null) {
            //拼接 baseUrl
            HttpUrl parseHttpUrl = DomainUrlParser.parseUrl(checkedUrl, request.url());
            if (mNetWorkConfig.isDebug) {
                Log.d(TAG, "The new url is { " + parseHttpUrl.toString() + " }, old url is { " + request.url()
                    .toString() + " }");
            }
            // The rebuilt request keeps the original method, headers and body; only its URL
            // changes.
            Request newRequest = builder.url(parseHttpUrl).build();
            return chain.proceed(newRequest);
        }

        return chain.proceed(builder.build());
    }
}
