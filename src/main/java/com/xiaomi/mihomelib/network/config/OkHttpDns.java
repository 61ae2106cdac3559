/*
 * OkHttp resolver that asks the HttpDns service for a host's IP. The constructor sets the service
 * up once with the credentials, the hosts to pre-resolve and expired-IP use, and OkHttp then calls
 * lookup for each host.
 */
package com.xiaomi.mihomelib.network.config;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * 基于httpdns的域名解析，解析失败时回退到系统DNS
 */
public class OkHttpDns implements Dns {
    private HttpDnsService httpDns;

    public OkHttpDns(Context context, String accountID, String securityKey,String[] preHosts) {
        httpDns = HttpDns.getService(context, accountID, securityKey);
        // 设置预解析域名
        httpDns.setPreResolveHosts(new ArrayList<>(Arrays.asList(preHosts)));
        //设置是否使用过期IP
        httpDns.setExpiredIPEnabled(true);

    }


    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        String ip;
        // 通过异步解析接口获取ip
          ip = httpDns.getIpByHostAsync(host);
           // A null result means no IP is ready yet, so the system resolver answers and the call
           // still resolves.
           if (ip != null) {
               // getAllByName on an IP literal only parses it, so this returns one address without
               // another DNS query.
               List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(ip));
               Log.e("OkHttpDns", "inetAddresses:" + inetAddresses +"");
               return inetAddresses;
           } else {
               return Dns.SYSTEM.lookup(host);
        }
    }
}
