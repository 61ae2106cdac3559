// Stand-in for com.miui.myplayer's AudioPlayer: the sound and clock of one video, played by an android.media.MediaPlayer shared with its VideoPlayer.
package com.miui.myplayer.decoder;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

public class AudioPlayer {
    private static final long TICK_MS = 500;
    private final MediaPlayer mPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressListener mListener;
    private int mTotalSeconds;
    private boolean mPrepared;

    /**
     * Both called on the main thread, in whole seconds.
     */
    public interface ProgressListener {
        void onChangeCurrentProgress(int currentProgress);

        void setTotalTime(int progress);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer.isPlaying() && mListener != null) {
                mListener.onChangeCurrentProgress(mPlayer.getCurrentPosition() / 1000);
            }
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public AudioPlayer(MediaPlayer player) {
        mPlayer = player;
    }

    public void setProgressChangeListener(ProgressListener listener) {
        mListener = listener;
    }

    /**
     * Seeks to timeUs microseconds.
     */
    public void setCurrentTime(int timeUs) {
        if (mPrepared) {
            mPlayer.seekTo(timeUs / 1000);
        }
    }

    /**
     * Called once the player is prepared: reports the length, starts playback and the progress
     * reports.
     */
    public void onPrepared() {
        mPrepared = true;
        mTotalSeconds = mPlayer.getDuration() / 1000;
        if (mListener != null) {
            mListener.setTotalTime(mTotalSeconds);
        }
        mPlayer.start();
        mHandler.post(mTick);
    }

    /**
     * Called at the end of playback: reports the full length as the progress.
     */
    public void onCompletion() {
        if (mListener != null) {
            mListener.onChangeCurrentProgress(mTotalSeconds);
        }
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Before the player is prepared, onPrepared starts it.
     */
    public void resume() {
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void release() {
        mPrepared = false;
        mHandler.removeCallbacks(mTick);
        mPlayer.release();
    }
}
