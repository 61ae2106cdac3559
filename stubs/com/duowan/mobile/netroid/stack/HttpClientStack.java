// Stand-in for Netroid's HttpClientStack (Apache HttpClient, before API 9): sends through HttpURLConnection like HurlStack.
package com.duowan.mobile.netroid.stack;

public class HttpClientStack extends HurlStack {

    public HttpClientStack(String userAgent) {
        super(userAgent, null);
    }
}
