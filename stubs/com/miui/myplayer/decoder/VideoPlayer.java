// Stand-in for com.miui.myplayer's VideoPlayer: shows one video's picture on a surface, from the android.media.MediaPlayer it shares with its AudioPlayer.
package com.miui.myplayer.decoder;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

public class VideoPlayer {
    private final MediaPlayer mPlayer;
    private SurfaceHolder mHolder;

    private final SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            show(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    public VideoPlayer(MediaPlayer player) {
        mPlayer = player;
    }

    /**
     * Moves the picture to holder's surface, at once if it exists, else when it is created.
     */
    public void setHolder(SurfaceHolder holder) {
        if (mHolder != null) {
            mHolder.removeCallback(mCallback);
        }
        mHolder = holder;
        holder.addCallback(mCallback);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            show(holder);
        }
    }

    /**
     * Seeks to timeUs microseconds.
     */
    public void setCurrentTime(int timeUs) {
        try {
            mPlayer.seekTo(timeUs / 1000);
        } catch (IllegalStateException released) {
            // a stopped player stays where it stopped
        }
    }

    private void show(SurfaceHolder holder) {
        try {
            mPlayer.setDisplay(holder);
        } catch (IllegalStateException | IllegalArgumentException e) {
            // the player was released or the surface is gone: nothing to show
        }
    }
}
