// Stand-in for the 360° player engine's byte buffer of a buffered stream; the RTSP stream queues whole RTP packets instead, so it holds nothing.
package com.zenrinex.android.media.internal;

public class Buffer {

    public void close() {
    }
}
