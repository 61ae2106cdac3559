/*
 * Acts as a DataSource with no content: each reading, offset, length and skip method returns zero,
 * getRemoteIP returns null, and seek, reset and close do nothing, so no call reads data or moves a
 * position.
 */
package com.zenrinex.android.media.internal;

import android.view.inputmethod.EditorInfo;

import java.io.EOFException;
import java.io.IOException;

public class EditDataSource extends DataSource {
    private EditorInfo mEditorInfo;

    @Override
    public String getRemoteIP() {
        return null;
    }

    @Override
    public int readAt(long offset, byte[] buffer, int size) throws IOException {
        // Returns zero without writing into buffer, whatever offset and size are passed.
        return 0;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return 0;
    }

    @Override
    public void seek(long offset) throws IOException {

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
        return 0;
    }

    @Override
    public void close() throws IOException {

    }

    @Override
    public int readByte() throws IOException {
        return 0;
    }

    @Override
    public short readShort() throws IOException, EOFException {
        return 0;
    }

    @Override
    public int readInt() throws IOException, EOFException {
        return 0;
    }

    @Override
    public long readLong() throws IOException, EOFException {
        return 0;
    }

    @Override
    public long skipBytes(long bytes) throws IOException {
        // Reports zero bytes skipped for any requested count, negative ones included.
        return 0;
    }
}
