// Stand-in for the 360° player's bandwidth estimator: told when a transfer starts, how many bytes arrive, and when it ends.
package com.zenrinex.android.media;

public interface BandwidthEstimator {

    void onDataTransferStarted();

    void onDataTransferred(long byteCount);

    void onDataTransferEnded();
}
