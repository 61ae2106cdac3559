// Stand-in for Netroid's FileDownloadRequest: a URL to fetch into a file, with the request headers to send.
package com.duowan.mobile.netroid.request;

import java.util.HashMap;
import java.util.Map;

public class FileDownloadRequest {
    private final String mStoreFilePath;
    private final String mUrl;
    private final Map<String, String> mHeaders = new HashMap<>();

    public FileDownloadRequest(String storeFilePath, String url) {
        mStoreFilePath = storeFilePath;
        mUrl = url;
    }

    public void addHeader(String field, String value) {
        mHeaders.put(field, value);
    }

    /**
     * Called on the worker thread just before the request is sent.
     */
    public void prepare() {
    }

    public String getStoreFilePath() {
        return mStoreFilePath;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
