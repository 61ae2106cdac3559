// Stand-in for Netroid's HurlStack: sends a request through HttpURLConnection.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.request.FileDownloadRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HurlStack implements HttpStack {
    /**
     * One timeout for every request; the library's stack reads it from the request.
     */
    private static final int TIMEOUT_MS = 15000;
    private final String mUserAgent;
    private final SSLSocketFactory mSslSocketFactory;

    /**
     * sslSocketFactory may be null for the platform default.
     */
    public HurlStack(String userAgent, SSLSocketFactory sslSocketFactory) {
        mUserAgent = userAgent;
        mSslSocketFactory = sslSocketFactory;
    }

    @Override
    public HttpURLConnection performRequest(FileDownloadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        if (mSslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
        }
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", mUserAgent);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        connection.connect();
        return connection;
    }
}
