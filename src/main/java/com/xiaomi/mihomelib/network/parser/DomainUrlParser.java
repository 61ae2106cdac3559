/*
 * Moves a request URL onto a base URL. The scheme, host and port come from the base, and the path
 * becomes the base path followed by the request path. Built paths are kept in a static map keyed
 * by both paths, so a repeated pair reuses the stored path instead of merging again.
 */
package com.xiaomi.mihomelib.network.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Dynamic change the baseUrl（拼接后的Path会被缓存，相同的请求不再拼接）
 */

public class DomainUrlParser {

    /**
     * Maps the base encoded path plus the request encoded path to the merged encoded path; entries
     * are never removed.
     */
    private static LinkedHashMap<String, String> mCache = new LinkedHashMap<>();

    /***
     * 解析Url
     * @param baseUrl baseURL
     * @param url 原Url
     * @return 解析后的HttpUrl
     */
    public static HttpUrl parseUrl(HttpUrl baseUrl, HttpUrl url) {
        if (null == baseUrl) {
            return url;
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (TextUtils.isEmpty(mCache.get(getKey(baseUrl, url)))) {
            // Removing segment 0 once per original segment empties the path; for example, /a/b
            // takes two removals.
            for (int i = 0; i < url.pathSize(); i++) {
                builder.removePathSegment(0);
            }
            List<String> newPathSegments = new ArrayList<>();
            newPathSegments.addAll(baseUrl.encodedPathSegments());
            newPathSegments.addAll(url.encodedPathSegments());
            for (String s : newPathSegments) {
                builder.addEncodedPathSegment(s);
            }
        } else {
            builder.encodedPath(mCache.get(getKey(baseUrl, url)));
        }
        HttpUrl newUrl = builder.scheme(baseUrl.scheme())
            .host(baseUrl.host())
            .port(baseUrl.port())
            .build();
        if (TextUtils.isEmpty(mCache.get(getKey(baseUrl, url)))) {
            //保存起来，下一次不再拼接
            mCache.put(getKey(baseUrl, url), newUrl.encodedPath());
        }

        return newUrl;
    }

    /***
     * 数据的key值
     * @param baseUrl 服务器根地址
     * @param url 请求地址
     * @return 组装后的key
     */
    private static String getKey(HttpUrl baseUrl, HttpUrl url) {
        return baseUrl.encodedPath() + url.encodedPath();
    }
}
