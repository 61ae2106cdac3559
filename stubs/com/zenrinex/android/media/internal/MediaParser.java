// Stand-in for the 360° player engine's base of a container or stream parser reading a DataSource.
package com.zenrinex.android.media.internal;

import android.util.Log;

import java.io.IOException;

public class MediaParser {
    private static final String TAG = "MediaParser";

    protected DataSource mDataSource;

    public MediaParser(DataSource source) {
        mDataSource = source;
    }

    /** Closes the source. */
    public void release() {
        try {
            mDataSource.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }
}
