// Stand-in for AndroidNetworkTools' PingResult: the outcome of one ping, as one line of text.
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingResult {
    public final String fullString;

    public PingResult(InetAddress address, boolean reachable, long timeTakenMs) {
        // fullString is built here from the result; in the library it holds the ping command's
        // output.
        fullString = reachable
                ? "Reply from " + address.getHostAddress() + ": time=" + timeTakenMs + " ms"
                : "Request to " + address.getHostAddress() + " timed out";
    }
}
