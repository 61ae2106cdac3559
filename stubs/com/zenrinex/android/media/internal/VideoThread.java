// Stand-in for the 360° player engine's video decoding thread; the stand-in engine decodes through android.media.MediaPlayer, so only the sample type remains.
package com.zenrinex.android.media.internal;

public class VideoThread {

    /** A decoded video sample handed to OnVideoOutputSampleListener; the stand-in engine hands out none. */
    public static class VideoOutputSample {
    }
}
