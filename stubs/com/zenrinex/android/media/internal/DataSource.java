// Stand-in for the 360° player engine's source of media bytes.
package com.zenrinex.android.media.internal;

import java.io.EOFException;
import java.io.IOException;

/**
 * Declares offset and sequential byte reads, seeking, skipping and closing, all left to
 * subclasses.
 */
public abstract class DataSource {

    public abstract String getRemoteIP();

    public abstract int readAt(long offset, byte[] buffer, int size) throws IOException;

    public abstract int read(byte[] buffer) throws IOException;

    public abstract void seek(long offset) throws IOException;

    public abstract void reset();

    public abstract long getCurrentOffset();

    public abstract long length() throws IOException;

    public abstract void close() throws IOException;

    public abstract int readByte() throws IOException;

    public abstract short readShort() throws IOException, EOFException;

    public abstract int readInt() throws IOException, EOFException;

    public abstract long readLong() throws IOException, EOFException;

    public abstract long skipBytes(long bytes) throws IOException;
}
