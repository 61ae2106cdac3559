/*
 * Parses a configured base URL with OkHttp, throwing InvalidUrlException instead of returning null
 * when the string is not a valid http or https URL.
 */
package com.xiaomi.mihomelib.network.utils;

import com.xiaomi.mihomelib.network.exception.InvalidUrlException;

import okhttp3.HttpUrl;

/**
 * 校验服务器配置的Url是否合法。
 */
public class HttpUrlUtils {

    public static HttpUrl checkUrl(String baseUrl) {
        HttpUrl httpUrl = HttpUrl.parse(baseUrl);
        if (httpUrl == null) throw new InvalidUrlException(baseUrl);
        return httpUrl;
    }
}
