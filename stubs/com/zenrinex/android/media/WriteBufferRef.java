// Stand-in for the 360° player's encoded or decoded sample on its way to the muxer.
package com.zenrinex.android.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class WriteBufferRef {
    public int mTrackID;
    public ByteBuffer mData;
    public MediaCodec.BufferInfo mInfo;
    public boolean mIsVideo;
    public MediaFormat mMediaFormat;

    public WriteBufferRef(int trackID, ByteBuffer data, MediaCodec.BufferInfo info, boolean isVideo) {
        set(trackID, data, info, isVideo);
    }

    /** Refills a pooled reference. */
    public void set(int trackID, ByteBuffer data, MediaCodec.BufferInfo info, boolean isVideo) {
        mTrackID = trackID;
        mData = data;
        mInfo = info;
        mIsVideo = isVideo;
    }

    public boolean isVideo() {
        return mIsVideo;
    }
}
