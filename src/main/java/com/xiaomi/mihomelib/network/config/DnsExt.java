/*
 * Gives OkHttp a resolver that runs the system lookup on a thread of its own and waits at most the
 * given number of milliseconds for it.
 */
package com.xiaomi.mihomelib.network.config;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Dns;

/**
 * 系统 DNS 解析，超过 timeout 毫秒即失败
 */
public class DnsExt implements Dns {

    private long timeout;

    public DnsExt(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(() -> Dns.SYSTEM.lookup(hostname));
        new Thread(task).start();
        try {
            return task.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // A timeout, an interrupt or an error inside the system lookup all become
            // UnknownHostException, the one checked exception Dns.lookup declares, with the
            // original kept as its cause.
            UnknownHostException exception = new UnknownHostException("dns lookup failed: " + hostname);
            exception.initCause(e);
            throw exception;
        }
    }
}
