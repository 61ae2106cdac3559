// Stand-in for the 360° player's video renderer: decoded frames arrive in a SurfaceTexture on the renderer's external texture and are latched, timed and passed to the panorama draw.
package com.zenrinex.madv.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrinex.android.media.MediaPlayer;

public class MadvVideoTextureRenderer extends MadvTextureRenderer implements SurfaceTexture.OnFrameAvailableListener {

    public interface StateListener extends TextureSurfaceRenderer.StateListener {
        void onSurfaceTextureTimestampUpdated(SurfaceTexture surfaceTexture);
    }

    private final StateListener mVideoStateListener;
    private final MediaPlayer mMediaPlayer;
    private SurfaceTexture videoTexture;
    private boolean frameAvailable;
    /** Shown in place of the video until its first frame; this renderer draws nothing with it. */
    private Bitmap thumbnail;

    public MadvVideoTextureRenderer(Context context, String url, SurfaceTexture outputTexture, int outputWidth, int outputHeight,
                                    StateListener listener, MediaPlayer mediaPlayer) {
        super(context, url, outputTexture, outputWidth, outputHeight, listener);
        mVideoStateListener = listener;
        mMediaPlayer = mediaPlayer;
    }

    @Override
    protected synchronized void initGLComponents() {
        super.initGLComponents();
        sourceTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        textureIndex = 0;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(sourceTextureTarget, textures[textureIndex]);
        videoTexture = new SurfaceTexture(textures[textureIndex]);
        videoTexture.setOnFrameAvailableListener(this);
        setGyroAdjustEnabled(true);
        notifyAll();
    }

    @Override
    protected synchronized void deinitGLComponents() {
        videoTexture.setOnFrameAvailableListener(null);
        videoTexture.release();
        super.deinitGLComponents();
    }

    /** Waits until the render thread has made the texture. */
    public synchronized SurfaceTexture getVideoTexture() {
        while (videoTexture == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return videoTexture;
    }

    public synchronized void setThumbnailSource(Bitmap bitmap) {
        thumbnail = bitmap;
        setNeedRedraw();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            frameAvailable = true;
        }
        setNeedRedraw();
    }

    @Override
    public boolean draw() {
        boolean newFrame;
        synchronized (this) {
            newFrame = frameAvailable;
            frameAvailable = false;
            if (newFrame) {
                videoTexture.updateTexImage();
                videoTexture.getTransformMatrix(textureMatrix);
                thumbnail = null;
            }
        }
        if (newFrame) {
            updateGyroData(videoTexture, 0);
            if (mVideoStateListener != null) {
                mVideoStateListener.onSurfaceTextureTimestampUpdated(videoTexture);
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.setRenderedVideoTimeStamp(videoTexture.getTimestamp());
            }
        }
        boolean ret = super.draw();
        if (ret) {
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        }
        return ret;
    }
}
