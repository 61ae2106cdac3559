// Stand-in for the 360° player's base of a track's representation.
package com.zenrinex.android.media;

public class TrackRepresentation {
    protected final int mTrackIndex;

    public TrackRepresentation(int trackIndex) {
        mTrackIndex = trackIndex;
    }
}
