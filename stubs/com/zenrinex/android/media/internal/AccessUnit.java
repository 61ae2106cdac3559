// Stand-in for the 360° player engine's access unit: one frame's data for the decoder, with its time and status.
package com.zenrinex.android.media.internal;

import android.media.MediaFormat;

public class AccessUnit {
    /** Status: 0 a unit, -1 the last unit (end of stream near), -3 nothing ready yet. */
    public int status;
    public long timeUs;
    public boolean isSyncSample;
    public boolean damaged;
    public byte[] data;
    public int size;
    public int trackIndex;
    /** Per-unit format changes, e.g. csd-0. */
    public MediaFormat format = new MediaFormat();

    public AccessUnit() {
    }

    public AccessUnit(int status) {
        this.status = status;
    }
}
