// Stand-in for the 360° player's track description.
package com.zenrinex.android.media;

/**
 * Holds only the track type it is given at construction.
 */
public class TrackInfo {

    public enum TrackType {
        VIDEO, AUDIO, SUBTITLE, UNKNOWN
    }

    private final TrackType mTrackType;

    public TrackInfo(TrackType trackType) {
        mTrackType = trackType;
    }

    public TrackType getTrackType() {
        return mTrackType;
    }
}
