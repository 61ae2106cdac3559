// Stand-in for the 360° player engine's RTSP source: it hands out the RTP packets of the connection's video and audio streams; byte reads are not supported.
package com.zenrinex.android.media.internal;

import android.net.Uri;

import com.zenrinex.android.media.internal.streaming.rtsp.RTPpacket;
import com.zenrinex.android.media.internal.streaming.rtsp.RtspURLConnection;

import java.io.IOException;

public class RtspBufferedDataSource extends DataSource {
    private final RtspURLConnection mConnection;
    private final int mBufferSize;
    RtspBufferedStream mBis;
    /** null when the stream has no audio. */
    RtspBufferedStream mBisAudio;

    public RtspBufferedDataSource(RtspURLConnection connection, int bufferSize) {
        mConnection = connection;
        mBufferSize = bufferSize;
        openStreams();
    }

    private void openStreams() {
        mBis = new RtspBufferedStream(mConnection, mBufferSize, null, null, RtspBufferedStream.RTP_STREAM_TYPE_VIDEO);
        mBisAudio = mConnection.hasAudio()
                ? new RtspBufferedStream(mConnection, mBufferSize, null, null, RtspBufferedStream.RTP_STREAM_TYPE_AUDIO)
                : null;
    }

    /** The oldest queued video packet, or null when none is queued. */
    public RTPpacket read() throws IOException {
        return mBis.read();
    }

    public RTPpacket readAudio() throws IOException {
        return mBisAudio != null ? mBisAudio.read() : null;
    }

    /** From the DESCRIBE reply; 0 while unknown or for a live stream. */
    public long getDurationUs() {
        return mConnection.getDurationUs();
    }

    /** Seeks by time, in µs: the queued packets are dropped and the server plays from there. */
    @Override
    public void seek(long timeUs) throws IOException {
        mBis.closeSeek();
        if (mBisAudio != null) {
            mBisAudio.closeSeek();
        }
        mConnection.connect(timeUs);
        openStreams();
    }

    @Override
    public void close() throws IOException {
        mBis.close();
        if (mBisAudio != null) {
            mBisAudio.close();
        }
    }

    @Override
    public String getRemoteIP() {
        return Uri.parse(mConnection.getURL()).getHost();
    }

    @Override
    public void reset() {
    }

    @Override
    public long getCurrentOffset() {
        return 0;
    }

    @Override
    public long length() throws IOException {
        throw notByteSource();
    }

    @Override
    public int readAt(long offset, byte[] buffer, int size) throws IOException {
        throw notByteSource();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        throw notByteSource();
    }

    @Override
    public int readByte() throws IOException {
        throw notByteSource();
    }

    @Override
    public short readShort() throws IOException {
        throw notByteSource();
    }

    @Override
    public int readInt() throws IOException {
        throw notByteSource();
    }

    @Override
    public long readLong() throws IOException {
        throw notByteSource();
    }

    @Override
    public long skipBytes(long bytes) throws IOException {
        throw notByteSource();
    }

    private IOException notByteSource() {
        return new IOException("RTSP source hands out RTP packets only");
    }
}
