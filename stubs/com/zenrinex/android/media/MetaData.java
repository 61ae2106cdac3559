// Stand-in for the 360° player's container metadata (display mode, gyro data): the stand-in engine reads none, so it holds no keys.
package com.zenrinex.android.media;

public class MetaData {

    public boolean containsKey(String key) {
        return false;
    }

    /** 0 for a missing key. */
    public int getInteger(String key) {
        return 0;
    }

    /** null for a missing key. */
    public byte[] getByteBuffer(String key) {
        return null;
    }
}
