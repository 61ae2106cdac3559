// Stand-in for the 360° player's movie encoder control: it stops the VideoEncoderCore off the render thread and reports back.
package com.zenrinex.android.media;

public class TextureMovieEncoder2 {

    public interface MovieEncoderCallBack {
        void onRecordStopped();
    }

    private final VideoEncoderCore mEncoderCore;

    public TextureMovieEncoder2(VideoEncoderCore encoderCore) {
        mEncoderCore = encoderCore;
    }

    /** doFix: write the gyro data with the export (VideoEncoderCore.stop). */
    public void stopRecording(final MovieEncoderCallBack callBack, final boolean doFix) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mEncoderCore.release(doFix);
                if (callBack != null) {
                    callBack.onRecordStopped();
                }
            }
        }, "TextureMovieEncoder").start();
    }
}
