/*
 * Holds one track's audio properties (channel count, channel configuration text and sample rate)
 * next to the track index kept by TrackRepresentation. All three values are set once in the
 * constructor and never change.
 */
package com.zenrinex.android.media;

public class AudioTrackRepresentation extends TrackRepresentation {

    private final int mChannelCount;
    private final String mChannelConfiguration;
    private final int mSampleRate;

    public AudioTrackRepresentation(int trackIndex, int channelCount, String channelConfiguration, int sampleRate) {
        super(trackIndex);
        mChannelCount = channelCount;
        mChannelConfiguration = channelConfiguration;
        mSampleRate = sampleRate;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public String getChannelConfiguration() {
        return mChannelConfiguration;
    }

    public int getSampleRate() {
        return mSampleRate;
    }
}
