// Stand-in for the 360° player engine's RTP packet: parses the RTP header (RFC 3550) and keeps the payload.
package com.zenrinex.android.media.internal.streaming.rtsp;

/**
 * Parses the 12-byte RTP header, skips the CSRCs and any extension, strips padding and copies the
 * rest; a packet that is short, not version 2 or overrunning stays invalid with an empty payload.
 */
public class RTPpacket {
    private static final int HEADER_SIZE = 12;

    public byte[] payload;
    public int payload_size;
    public int TimeStamp;
    private int mSequenceNumber;
    private int mLength;
    private boolean mValid;

    public RTPpacket(byte[] packet, int packetSize) {
        mLength = packetSize;
        if (packetSize < HEADER_SIZE || ((packet[0] >> 6) & 3) != 2) {
            payload = new byte[0];
            return;
        }
        int csrcCount = packet[0] & 0x0F;
        boolean hasPadding = (packet[0] & 0x20) != 0;
        boolean hasExtension = (packet[0] & 0x10) != 0;
        mSequenceNumber = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        TimeStamp = ((packet[4] & 0xFF) << 24) | ((packet[5] & 0xFF) << 16) | ((packet[6] & 0xFF) << 8) | (packet[7] & 0xFF);
        int offset = HEADER_SIZE + 4 * csrcCount;
        if (hasExtension && offset + 4 <= packetSize) {
            int extensionWords = ((packet[offset + 2] & 0xFF) << 8) | (packet[offset + 3] & 0xFF);
            offset += 4 + 4 * extensionWords;
        }
        int end = packetSize;
        if (hasPadding) {
            end -= packet[packetSize - 1] & 0xFF;
        }
        if (offset > end) {
            payload = new byte[0];
            return;
        }
        payload_size = end - offset;
        payload = new byte[payload_size];
        System.arraycopy(packet, offset, payload, 0, payload_size);
        mValid = true;
    }

    public boolean isValid() {
        return mValid;
    }

    public int getsequencenumber() {
        return mSequenceNumber;
    }

    public int gettimestamp() {
        return TimeStamp;
    }

    /** The whole packet's size, header included. */
    public int getlength() {
        return mLength;
    }

    public int getpayload_length() {
        return payload_size;
    }

    /** The payload array itself, not a copy. */
    public byte[] getpayloadOrig() {
        return payload;
    }
}
