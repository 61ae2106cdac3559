// Stand-in for Alibaba HttpDns's entry point: hands out the one resolver service.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class HttpDns {
    private static HttpDnsService sService;

    /**
     * The account id and secret key are for the HTTP DNS server, which this stand-in does not use.
     */
    public static synchronized HttpDnsService getService(Context context, String accountId, String secretKey) {
        if (sService == null) {
            sService = new HttpDnsService();
        }
        return sService;
    }

    private HttpDns() {
    }
}
