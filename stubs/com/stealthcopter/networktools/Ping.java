// Stand-in for AndroidNetworkTools' Ping: pings a host a number of times, one second apart, with InetAddress.isReachable on a background thread.
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.IOException;
import java.net.InetAddress;

public class Ping {
    private static final long INTERVAL_MS = 1000;
    private final String mAddress;
    private int mTimeOutMillis = 1000;
    private int mTimes = 1;

    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private Ping(String address) {
        mAddress = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        mTimeOutMillis = timeOutMillis;
        return this;
    }

    public Ping setTimes(int times) {
        mTimes = times;
        return this;
    }

    /**
     * The listener is called on the ping thread: once per ping, then onFinished; or onError when
     * the host does not resolve or the network fails.
     */
    public Ping doPing(final PingListener listener) {
        new Thread(() -> {
            try {
                InetAddress address = InetAddress.getByName(mAddress);
                PingStats stats = new PingStats(address);
                for (int i = 0; i < mTimes; i++) {
                    long start = System.nanoTime();
                    // Each ping here is only InetAddress.isReachable. The library first runs the
                    // system ping command and falls back to isReachable when that is unavailable.
                    boolean reachable = address.isReachable(mTimeOutMillis);
                    long elapsedMs = (System.nanoTime() - start) / 1000000;
                    stats.add(reachable, elapsedMs);
                    listener.onResult(new PingResult(address, reachable, elapsedMs));
                    if (i < mTimes - 1 && elapsedMs < INTERVAL_MS) {
                        Thread.sleep(INTERVAL_MS - elapsedMs);
                    }
                }
                listener.onFinished(stats);
            } catch (IOException | InterruptedException e) {
                listener.onError(e);
            }
        }).start();
        return this;
    }
}
