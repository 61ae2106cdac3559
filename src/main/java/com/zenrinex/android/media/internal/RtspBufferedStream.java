/*
 * Buffers RTP packets read from an RTSP connection on a background thread so a consumer can take
 * them one at a time. Each constructor starts a DownloaderThread at once. The thread pushes
 * packets onto the head of a shared deque under mStateLock, and read() removes them from the tail,
 * so packets come out first in, first out. close() and closeSeek() set the closed flag that the
 * thread's loop polls, then wait briefly for the thread; reconnect() starts a fresh thread on a
 * new source. An optional BandwidthEstimator hears when transfer starts, each chunk's size, and
 * when transfer ends; an optional Handler receives MSG_RECONNECT or MSG_SOCKET_TIMEOUT from the
 * byte-stream branch.
 */
package com.zenrinex.android.media.internal;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.zenrinex.android.media.BandwidthEstimator;
import com.zenrinex.android.media.internal.streaming.rtsp.RTPpacket;
import com.zenrinex.android.media.internal.streaming.rtsp.RtspURLConnection;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;

/**
 * RTSP Socket + RTP packet période
 */
public final class RtspBufferedStream implements Closeable {
    public static final int MSG_RECONNECT = 1;//接続再開指示
    public static final int MSG_SOCKET_TIMEOUT = 2;//socketタイムアウト
    /**
     * Selects the branch taken in DownloaderThread.run(): UDP reads RTPpacket objects from the
     * RtspURLConnection, and TCP reads raw bytes from mInputStream.
     */
    private static int MODE_RTP_UDP = 1;
    private static int MODE_RTP_TCP = 2;
    /**
     * Picks read() or readAudio() on the connection; any value other than RTP_STREAM_TYPE_VIDEO
     * reads audio.
     */
    public static int RTP_STREAM_TYPE_VIDEO = 2;
    public static int RTP_STREAM_TYPE_AUDIO = 1;
    private int rtpMode = MODE_RTP_UDP;//UDP/TCP
    private static final String TAG = "RtspBufferedStream";
    private static final boolean LOGS_ENABLED = true;
    /**
     * Only ever set to true, by close() or closeSeek() under this object's monitor. Afterwards
     * available(), every read method and reset() throw, and the downloader's loop ends.
     */
    private boolean mClosed = false;
    private final Object mStateLock = new Object();
    private final int mBufferSize;
    private DownloaderThread mDownloaderThread;
    /**
     * Sum of packet lengths (or of bytes read in the byte-stream branch) since the current thread
     * started. run() resets it to 0, so a reconnect restarts the count.
     */
    private long mTotalBytesLoaded = 0;
    private BandwidthEstimator mBandwidthEstimator;
    private Buffer mDataBuffer;
    private Handler mCallback;
    private RtspURLConnection mRtspURLConnection;
    /**
     * The head holds the newest packet and the tail the oldest; the downloader stops adding at 700
     * entries.
     */
    private ArrayDeque<RTPpacket> mRTPPackets;
    private int mStreamType = RTP_STREAM_TYPE_VIDEO;
    private InputStream mInputStream;
    /**
     * Packet-mode constructor. estimator and handler may be null; the thread then skips estimator
     * callbacks, and its error paths end the stream instead of posting messages.
     */
    public RtspBufferedStream(RtspURLConnection rtspURLConnection, int bufferSize, BandwidthEstimator estimator, Handler handler, int streamType) {
        Log.v(TAG, "(RtspURLConnection rtspURLConnection, int bufferSize, BandwidthEstimator estimator, Handler handler, int streamType)");
        mRtspURLConnection = rtspURLConnection;
        mBufferSize = bufferSize;
        mBandwidthEstimator = estimator;
        mRTPPackets = new ArrayDeque<RTPpacket>();
        mDownloaderThread = new DownloaderThread();
        mDownloaderThread.setName("DownloaderThread");
        mDownloaderThread.start();
        mCallback = handler;
        rtpMode = MODE_RTP_UDP;
        mStreamType = streamType;
    }

    /**
     * Byte-stream constructor: mRtspURLConnection stays null, and the source is read in chunks of
     * up to 1024 bytes.
     */
    public RtspBufferedStream(InputStream inputStream, int bufferSize, BandwidthEstimator estimator, Handler handler) {
        Log.v(TAG, "RtspBufferedStream(InputStream inputStream, int bufferSize, BandwidthEstimator estimator, Handler handler)");
        mInputStream = inputStream;
        mBufferSize = bufferSize;
        mBandwidthEstimator = estimator;
        mRTPPackets = new ArrayDeque<RTPpacket>();
        mDownloaderThread = new DownloaderThread();
        mDownloaderThread.setName("DownloaderThread");
        mDownloaderThread.start();
        mCallback = handler;
        rtpMode = MODE_RTP_TCP;
    }

    /**
     * Convenience form with no estimator or handler that reads video packets.
     */
    public RtspBufferedStream(RtspURLConnection rtspURLConnection, int bufferSize) {
        this(rtspURLConnection, bufferSize, null, null, RTP_STREAM_TYPE_VIDEO);
        Log.v(TAG, "RtspBufferedStream(RtspURLConnection rtspURLConnection, int bufferSize)");
        rtpMode = MODE_RTP_UDP;
    }

    public RtspBufferedStream(InputStream inputStream, int bufferSize) {
        this(inputStream, bufferSize, null, null);
        Log.v(TAG, "(RtspURLConnection rtspURLConnection, int bufferSize, BandwidthEstimator estimator, Handler handler, int streamType)");
        rtpMode = MODE_RTP_TCP;
    }

    /**
     * Counts queued packets, not bytes.
     */
    public synchronized int available() throws IOException {
        if (mClosed) {
            throw streamIsClosed();
        } else {
            return mRTPPackets.size();
        }
    }

    @Override
    public synchronized void close() throws IOException {
        Log.v(TAG, "RtspBufferedStream close()");
        if (mClosed) {
            throw streamIsClosed();
        }

        // Set before the join, so the downloader's next check of mClosed ends its loop.
        mClosed = true;
        if (mDownloaderThread != null) {
            try {
                // Waits at most 5 ms and ignores an interrupt, so the thread can still be inside a
                // read when closing continues. Once that read returns, the thread sees mClosed and
                // stops without queuing the packet.
                mDownloaderThread.join(5);
            } catch (InterruptedException e) {
            }
        }

        // The thread closes the connection itself only after a read exception or when it ends with
        // mClosed still false, so with mClosed set, releasing the connection falls to this method.
        if (mRtspURLConnection != null) {
            try {
                Log.v(TAG, "RTSPClose 1");
                mRtspURLConnection.close();
                mRtspURLConnection = null;
            } catch (Exception e) {
            }
        }

        if (mDataBuffer != null) {
            mDataBuffer.close();
        }

        // With the thread reference gone, isAtEndOfStream() reports true from now on.
        mDownloaderThread = null;
        mDataBuffer = null;
        mCallback = null;
        mBandwidthEstimator = null;
    }

    /**
     * Same shutdown as close(), except that the RTSP connection and input stream are not closed
     * and the queued packets are discarded. Because mClosed is set, the exiting thread also leaves
     * the source open.
     */
    public synchronized void closeSeek() throws IOException {
        if (mClosed) {
            throw streamIsClosed();
        }

        mClosed = true;
        if (mDownloaderThread != null) {
            try {
                mDownloaderThread.join(5);
            } catch (InterruptedException e) {
            }
        }
        if (mDataBuffer != null) {
            mDataBuffer.close();
        }
        mDownloaderThread = null;
        mDataBuffer = null;
        mCallback = null;
        mBandwidthEstimator = null;

        Log.v(TAG, "clear PKT");
        mRTPPackets.clear();
    }
    /**
     * Returns the oldest queued packet, or null when none are queued, without waiting for data.
     * Example: if packet A arrives and then packet B, the deque is [B, A], so the first call
     * returns A and the second returns B.
     */
    public synchronized RTPpacket read() throws IOException {
        if (mClosed) {
            throw streamIsClosed();
        } else {
            synchronized (this.mStateLock) {
                if (!mRTPPackets.isEmpty()) {
                    return mRTPPackets.removeLast();
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Returns 0 whether or not packets are queued; packets are handed out only through read().
     */
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (mClosed) {
            throw streamIsClosed();
        } else if (!mRTPPackets.isEmpty()) {
            return 0;
        }else{
            return 0;
        }
    }


    public synchronized int read(byte[] buffer) throws IOException {
        if (mClosed) {
            throw streamIsClosed();
        } else {
            return 0;
        }
    }

    public synchronized void reset() throws IOException {
        if (mClosed) {
            throw streamIsClosed();
        }
    }

    /**
     * Once closed, returns -1 instead of throwing, unlike the read methods.
     */
    public synchronized long skip(long byteCount) {
        if (mClosed) {
            return -1;
        } else {
            return 0;
        }
    }

    protected synchronized boolean rewind(long distance) {
        if (mClosed) {
            return false;
        } else {
            return false;
        }
    }

    protected synchronized void fastForward(long distance) {
        if (mClosed) {
            return;
        }
    }

    protected synchronized int freeSpace() {
        if (mClosed) {
            return -1;
        } else {
            return 0;
        }
    }

    protected synchronized boolean canDataFit(long size) {
        return true;
    }

    protected synchronized boolean canRewind(long distance) {
        return true;
    }

    protected synchronized boolean canFastForward(long distance) {
        return true;
    }

    protected synchronized void compact(int offset) {
        if(mClosed) {
            return;
        }
    }

    /**
     * Replaces the thread reference with a new DownloaderThread on the given connection. mClosed
     * is not cleared, so after close() or closeSeek() the new thread's loop condition fails at
     * once and the thread ends.
     */
    public synchronized void reconnect(RtspURLConnection rtspURLConnection) {
        mRtspURLConnection = rtspURLConnection;
        mDownloaderThread = new DownloaderThread();
        mDownloaderThread.setName("DownloaderThread");
        mDownloaderThread.start();
    }

    /**
     * Byte-stream counterpart. After a read failure the old thread has set mInputStream to null
     * and left its loop; this method supplies the replacement stream and restarts the byte count.
     */
    public synchronized void reconnect(InputStream inputStream) {
        mInputStream = inputStream;
        mDownloaderThread = new DownloaderThread();
        mDownloaderThread.setName("DownloaderThread");
        mDownloaderThread.start();
    }


    public long getTotalBytesLoaded() {
        return mTotalBytesLoaded;
    }

    private IOException streamIsClosed() {
        return new IOException("Stream is closed");
    }


    public synchronized boolean isStreamClosed() {
        return this.mClosed;
    }

    /**
     * True once close() or closeSeek() has dropped the thread, or when the current thread has set
     * its end-of-stream flag.
     */
    public synchronized boolean isAtEndOfStream() {
        return mDownloaderThread == null ? true : mDownloaderThread.isAtEndOfStream();
    }

    public synchronized boolean isValidForReconnect() {
        return true;
    }

    private class DownloaderThread extends Thread {
        /**
         * Written only by this thread: when it sees mClosed after a read, at end of input, on a
         * runtime exception, or on an I/O failure with no handler to notify.
         */
        private boolean mEos = false;

        public boolean isAtEndOfStream() {
            return this.mEos;
        }

        /**
         * Both branches follow one pattern. The estimator is told the transfer has started; the
         * loop reads until the stream is closed, the end of the stream is reached or the source
         * becomes null, reporting each chunk; then the estimator is told the transfer has ended,
         * and the source is closed if the stream was not closed from outside.
         */
        public void run() {
            // A negative value raises the thread's scheduling priority above the default of 0.
            android.os.Process.setThreadPriority(-19);
            rtpMode = MODE_RTP_UDP;
            Log.v(TAG, "run() rtpmode = " + rtpMode);
            if (rtpMode == MODE_RTP_UDP) {
                Log.v(TAG, "run UDP");
                mTotalBytesLoaded = 0;
                if (mBandwidthEstimator != null) {
                    mBandwidthEstimator.onDataTransferStarted();
                }
                if (LOGS_ENABLED) {
                    Log.v(TAG, "DownloaderThread will now start.");
                }

                Log.v(TAG, "udp isClosed "+isClosed() + " mEos "+mEos+" mRtspURLConnection "+mRtspURLConnection);
                // Checked before each read, so a connection set to null by the exception handler
                // ends the loop even without mEos.
                while (!isClosed() && !mEos && mRtspURLConnection != null) {
                    try {
                        RTPpacket pkt;
                        if (mStreamType == RTP_STREAM_TYPE_VIDEO) {
                            pkt = mRtspURLConnection.read();
                        } else {
                            pkt = mRtspURLConnection.readAudio();
                        }

                        // A read can return after close(); this check keeps such a packet from
                        // being counted or queued.
                        if(mClosed){
                            this.mEos = true;
                            break;
                        }
                        // A null packet is skipped, and the loop reads again.
                        if (pkt != null) {
                            int bytesRead = pkt.getlength();
                            if (mBandwidthEstimator != null) {
                                mBandwidthEstimator.onDataTransferred(bytesRead);
                            }
                            mTotalBytesLoaded += pkt.getlength();
                            synchronized (mStateLock) {
                                // Zero-length packets are dropped. At 700 queued packets the new
                                // packet is discarded, and old ones are not evicted. Example: with
                                // 700 queued, packet 701 still adds its length to
                                // mTotalBytesLoaded and the estimator, but it never reaches
                                // read().
                                if (bytesRead > 0 && mRTPPackets.size() < 700) {
                                    mRTPPackets.addFirst(pkt);//从链表表头插入
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        // Any runtime failure ends the stream: the connection is closed and set to
                        // null, and mEos is set.
                        Log.e(TAG, "Exception during read!", e);
                        if (mRtspURLConnection != null) {
                            try {
                                Log.v(TAG, "RTSPClose 3");
                                mRtspURLConnection.close();
                            } catch (Exception evt) {
                            } finally {
                                mRtspURLConnection = null;
                            }
                        }
                        this.mEos = true;
                    }
                }

                Log.v(TAG, "udp isClosed "+isClosed() + " mEos "+mEos+" mRtspURLConnection "+mRtspURLConnection);
                if (mBandwidthEstimator != null) {
                    mBandwidthEstimator.onDataTransferEnded();
                }

                // When close() set mClosed, that method owns closing the connection; otherwise the
                // thread ended on its own and releases the connection here.
                if (!mClosed && mRtspURLConnection != null)
                {
                    try {
                        Log.v(TAG, "RTSPClose 2");
                        mRtspURLConnection.close();
                        mRtspURLConnection = null;
                    } catch (Exception e) {

                    }
                }
                if (LOGS_ENABLED) {
                    Log.v(TAG, "DownloaderThread will now exit, stream should be closed by now.");
                }
            } else {
                Log.v(TAG, "run TCP");
                // Chunks are counted and reported to the estimator but never stored in the packet
                // deque.
                byte[] buffer = new byte[1024];
                mTotalBytesLoaded = 0;
                if (mBandwidthEstimator != null) {
                    mBandwidthEstimator.onDataTransferStarted();
                }

                if (LOGS_ENABLED) {
                    Log.v(TAG, "DownloaderThread will now start.");
                }

                Log.v(TAG, "tcp isClosed "+isClosed() + " mEos "+mEos+" mRtspURLConnection "+mRtspURLConnection);
                while (!isClosed() && !mEos && mInputStream != null) {
                    try {
                        int bytesRead = mInputStream.read(buffer);
                        if (bytesRead != -1) {
                            if (mClosed) {
                                this.mEos = true;
                                break;
                            }
                            if (mBandwidthEstimator != null) {
                                mBandwidthEstimator.onDataTransferred(bytesRead);
                            }

                            mTotalBytesLoaded += bytesRead;
                            // waits here until the stream is closed
                            for (; !isClosed() && bytesRead > 0; ) {



                            }
                        } else {
                            this.mEos = true;
                        }
                    } catch (SocketTimeoutException evt) {
                        // After a timeout the stream is closed and set to null, which ends the
                        // loop. With a handler, MSG_SOCKET_TIMEOUT is posted at once and mEos
                        // stays false, so resuming requires reconnect(InputStream).
                        Log.e(TAG, "SocketTimeoutException during read!", evt);
                        if (mInputStream != null) {
                            try {
                                mInputStream.close();
                            } catch (IOException evt1) {

                            } finally {
                                mInputStream = null;
                            }
                        }

                        if (mCallback != null)//notify listener of the socket timeout
                        {
                            mCallback.sendEmptyMessage(MSG_SOCKET_TIMEOUT);
                        } else {
                            this.mEos = true;
                        }
                    } catch (IOException e) {
                        // Other I/O errors follow the same path but ask for a delayed reconnect.
                        Log.e(TAG, "IOException during read!", e);

                        if (mInputStream != null) {
                            try {
                                mInputStream.close();
                            } catch (IOException evt) {

                            } finally {
                                mInputStream = null;
                            }
                        }

                        if (mCallback != null)//notify listener for reconnection here...
                        {
                            // Handler schedules messages on the uptimeMillis clock, so
                            // MSG_RECONNECT is delivered about 1000 ms from now.
                            mCallback.sendEmptyMessageAtTime(MSG_RECONNECT, SystemClock.uptimeMillis() + 1000);
                        } else {
                            this.mEos = true;
                        }

                    } catch (RuntimeException e) {
                        Log.e(TAG, "Exception during read!", e);
                        if (mInputStream != null) {
                            try {
                                mInputStream.close();
                            } catch (IOException evt) {

                            } finally {
                                mInputStream = null;
                            }
                        }

                        this.mEos = true;
                    }
                }

                if (mBandwidthEstimator != null) {
                    mBandwidthEstimator.onDataTransferEnded();
                }

                // Same ownership rule as in the packet branch: close() releases the stream once
                // mClosed is set.
                if (!mClosed && mInputStream != null)
                {
                    try {
                        mInputStream.close();
                        mInputStream = null;
                    } catch (Exception e) {

                    }
                }
                if (LOGS_ENABLED) {
                    Log.v(TAG, "DownloaderThread will now exit, stream should be closed by now.");
                }
            }
        }

        /**
         * Reads mClosed under the outer monitor, so it blocks while any synchronized method holds
         * that monitor, including close() during its 5 ms join.
         */
        private boolean isClosed() {
            synchronized (RtspBufferedStream.this) {
                return mClosed;
            }
        }
    }
}
