// Stand-in for Netroid's HttpStack: opens the connection for a request.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.request.FileDownloadRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface HttpStack {

    HttpURLConnection performRequest(FileDownloadRequest request) throws IOException;
}
