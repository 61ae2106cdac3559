// Stand-in for AndroidNetworkTools' PingStats: sent, lost and min/avg/max time of a series of pings.
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingStats {
    private final InetAddress mAddress;
    private int mSent;
    private int mLost;
    private long mMinMs = Long.MAX_VALUE;
    private long mMaxMs;
    private long mTotalMs;

    /**
     * Counts come later through add; the library's PingStats takes all totals in its constructor
     * instead.
     */
    public PingStats(InetAddress address) {
        mAddress = address;
    }

    public void add(boolean reachable, long timeTakenMs) {
        mSent++;
        if (!reachable) {
            mLost++;
            return;
        }
        mMinMs = Math.min(mMinMs, timeTakenMs);
        mMaxMs = Math.max(mMaxMs, timeTakenMs);
        mTotalMs += timeTakenMs;
    }

    @Override
    public String toString() {
        int received = mSent - mLost;
        return "PingStats{address=" + mAddress.getHostAddress() + ", sent=" + mSent + ", lost=" + mLost
                + (received > 0 ? ", min/avg/max=" + mMinMs + "/" + (mTotalMs / received) + "/" + mMaxMs + " ms" : "")
                + "}";
    }
}
