// Stand-in for the 360° player engine's bit reader: reads big-endian bit fields from a byte array.
package com.zenrinex.android.media.internal;

public class BitReader {
    private final byte[] mData;
    private int mBitOffset;

    public BitReader(byte[] data) {
        mData = data;
    }

    /** The next n (up to 32) bits, most significant first. */
    public int getBits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            int bit = (mData[mBitOffset >> 3] >> (7 - (mBitOffset & 7))) & 1;
            value = (value << 1) | bit;
            mBitOffset++;
        }
        return value;
    }
}
