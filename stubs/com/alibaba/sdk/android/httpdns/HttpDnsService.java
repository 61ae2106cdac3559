// Stand-in for Alibaba HttpDns's HttpDnsService: resolves through the system DNS.
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class HttpDnsService {

    /**
     * Nothing is cached here, so there is nothing to resolve ahead.
     */
    public void setPreResolveHosts(ArrayList<String> hosts) {
    }

    /**
     * Nothing is cached here, so no answer expires.
     */
    public void setExpiredIPEnabled(boolean enabled) {
    }

    /**
     * The system DNS answer for host, or null when it does not resolve.
     */
    public String getIpByHostAsync(String host) {
        try {
            // Blocks on system DNS; HttpDns returns at once, null until an answer is cached.
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
