/*
 * Renders decoded video frames into an encoder's input surface for export. initGLComponents wraps
 * the base texture in a SurfaceTexture, which callers obtain through the blocking
 * getVideoTexture(). Each new frame sets recordAvailable, and draw() latches it and draws it
 * through madvGLRenderer into an offscreen GLRenderTexture. That result then goes through a
 * GLFilterCache onto the encoder's WindowSurface, stamped with the player's timestamp. The
 * encoder-side EGL objects are built lazily on the first frame that arrives while mEncoderCore is
 * non-null, and stopEncoder() clears it.
 */
package com.zenrinex.madv.gles;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.zenrinex.android.media.MediaPlayer;
import com.zenrinex.android.media.TextureMovieEncoder2;
import com.zenrinex.android.media.VideoEncoderCore;
import com.zenrinex.glrenderer.GLFilterCache;
import com.zenrinex.glrenderer.GLRenderTexture;
import com.zenrinex.glrenderer.Vec2f;

public class MadvVideoExportTextureRenderer extends MadvTextureRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private long decodedFrameTimestamp;
    private SurfaceTexture videoTexture;
    private EglCore mEglCore;
    private VideoEncoderCore mEncoderCore;
    private MediaPlayer mMediaPlayer;
    private TextureMovieEncoder2 mVideoEncoder = null;
    private WindowSurface mInputWindowSurface = null;
    private GLFilterCache filterCache = null;
    private GLRenderTexture renderTexture = null;
    /**
     * Set by onFrameAvailable and cleared by draw(), so each arriving frame is latched once.
     */
    private boolean recordAvailable = false;

    public MadvVideoExportTextureRenderer(Context blkContext, String blkRenderName, StateListener blkStateListener, MediaPlayer blkMediaPlayer){
        super(blkContext, blkRenderName, null, 0, 0, blkStateListener);
        mMediaPlayer = blkMediaPlayer;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            recordAvailable = true;
        }
    }

    @Override
    protected synchronized void deinitGLComponents() {
        // The frame source goes first; the filter and render-texture GL objects are then freed
        // with the encoder surface made current, so those release calls have a current context.
        videoTexture.release();
        videoTexture.setOnFrameAvailableListener(null);

        if (mInputWindowSurface != null) {
            mInputWindowSurface.makeCurrent();
            if (filterCache != null) {
                filterCache.releaseGLObjects();
                filterCache = null;
            }
            if (renderTexture != null) {
                renderTexture.releaseGLObjects();
                renderTexture = null;
            }
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        super.deinitGLComponents();
    }

    @Override
    protected synchronized void initGLComponents() {
        super.initGLComponents();
        Log.d("QD.GL", "initGLComponents");
        // The base texture is rebound as an external OES texture because the SurfaceTexture
        // created below receives frames into it.
        sourceTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        textureIndex = 0;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(sourceTextureTarget, textures[textureIndex]);
        checkGlError("Texture bind");
        videoTexture = new SurfaceTexture(textures[textureIndex]);
        videoTexture.setOnFrameAvailableListener(this);
        setGyroAdjustEnabled(true);
        // Wakes threads blocked in getVideoTexture(); their wait() releases this same monitor,
        // which is what lets this synchronized method run.
        notifyAll();
    }

    public SurfaceTexture getVideoTexture() {
        synchronized (this) {
            // Loops on wait() until initGLComponents has created the texture, going back to
            // waiting after an interrupt or any other exception.
            while (videoTexture == null) {
                try {
                    wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return videoTexture;
    }

    public boolean isEncoding(){
        // Reads without the lock; true while mEncoderCore is non-null.
        return mEncoderCore != null;
    }

    public synchronized void stopEncoder(TextureMovieEncoder2.MovieEncoderCallBack blkCallback){

        if(mEncoderCore != null){
            // Clearing mEncoderCore first makes the next draw() latch the frame and return false
            // without encoding.
            mEncoderCore = null;
            if (mVideoEncoder != null) {
                mVideoEncoder.stopRecording(blkCallback,false);
                mVideoEncoder = null;
            }
            Log.v("QD.GL" , "stop recorder");
        }
    }

    @Override
    public boolean draw() {
        Log.v("QD.GL", "VideoExport :: draw() # 0 : Before EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);");
        // The render context must be current before updateTexImage, since the SurfaceTexture is
        // bound to a texture of that context.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        synchronized (this) {
            if (!recordAvailable) {
                return false;
            }

            if (null == videoTexture) {
                return false;
            }

            // The frame is consumed even when not encoding: it is latched and recordAvailable is
            // cleared before the mEncoderCore check, so frames arriving with no encoder are
            // dropped.
            videoTexture.updateTexImage();
            videoTexture.getTransformMatrix(textureMatrix);
            updateGyroData(videoTexture, 60);
            recordAvailable = false;
            if (mEncoderCore == null) {
                return false;
            }
            if (mVideoEncoder == null) {
                // Built once, on the first frame with an encoder core: a new EglCore given the
                // current context, a window surface over the encoder's input surface, and a
                // started muxer.
                mEglCore = new EglCore(EGL14.eglGetCurrentContext(), 3);
                mInputWindowSurface = new WindowSurface(mEglCore, mEncoderCore.getInputSurface(), true);
                mVideoEncoder = new TextureMovieEncoder2(mEncoderCore);
                mEncoderCore.MuxerStart();
            }
        }
        Log.v("QD.GL" , "VideoExport :: Before if (null == renderTexture)");
        if (null == renderTexture) {
            // Created once from the encoder surface's size, so later frames keep that size.
            renderTexture = new GLRenderTexture(mInputWindowSurface.getWidth(), mInputWindowSurface.getHeight());
        }
        Log.v("QD.GL" , "VideoExport :: Before renderTexture.blit();");
        renderTexture.blit();
        GLES20.glClearColor(1.0f, 0.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        Vec2f maxTextureSize = new Vec2f(inputWidth, inputHeight);
        madvGLRenderer.setTextureMatrix(textureMatrix);
        madvGLRenderer.setFlipY(true);

        // 4: external texture source, 16: LUT applied
        int mode = 4;
        // The LUT bit is added only when lutPath is set, e.g. mode 4 becomes 4|16 = 20.
        if (lutPath != null){
            mode = mode|16;
        }
        madvGLRenderer.draw(mode, 0, 0, renderTexture.getWidth(), renderTexture.getHeight(),
                false,
                maxTextureSize,
                maxTextureSize,
                sourceTextureTarget, textures[textureIndex], textures[textureIndex]);

        renderTexture.unblit();

        Log.v("QD.GL", "VideoExport :: Before EGL14.eglSwapBuffers(eglDisplay, eglSurface);");
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        Log.v("QD.GL" , "VideoExport :: Before mInputWindowSurface.makeCurrent();");
        // From here on drawing targets the encoder surface; the filter pass reads renderTexture's
        // texture and fills that surface.
        mInputWindowSurface.makeCurrent();
        Log.v("QD.GL" , "VideoExport :: After mInputWindowSurface.makeCurrent();");

        if (null == filterCache) {
            filterCache = new GLFilterCache();
        }

        Log.v("QD.GL" , "VideoExport :: Before invoking render();");
        render();
        Log.v("QD.GL" , "VideoExport :: After invoking render();");

        if(mMediaPlayer != null){
            MediaPlayer.videoTimeStamp timeStamp;
            // Spins without sleeping until the player returns an export timestamp, then converts
            // milliseconds to nanoseconds, e.g. 40 ms becomes 40,000,000. With no player, the
            // previous value, initially 0, is reused.
            while(true){
                timeStamp = mMediaPlayer.popVideoOutputExportTimeStamp();
                Log.v("QD.GL" , "VideoExport :: timeStamp = " + timeStamp);
                if(timeStamp != null){
                    decodedFrameTimestamp = timeStamp.vpts_ms*1000000L;
                    break;
                }
            }
        }

        Log.v("QD.GL" , "VideoExport :: Before mInputWindowSurface.setPresentationTime(decodedFrameTimestamp);");
        mInputWindowSurface.setPresentationTime(decodedFrameTimestamp);
        Log.v("QD.GL" , "VideoExport :: Before mInputWindowSurface.swapBuffers();");
        mInputWindowSurface.swapBuffers();
        Log.v("QD.GL" , "VideoExport :: Before mMediaPlayer.setRenderedVideoTimeStamp(decodedFrameTimestamp);");

        // Reports the same timestamp back to the player once the frame has been submitted.
        if (mMediaPlayer != null) {
            mMediaPlayer.setRenderedVideoTimeStamp(decodedFrameTimestamp);
        }
        Log.v("QD.GL" , "VideoExport :: draw() # N : After mMediaPlayer.setRenderedVideoTimeStamp(decodedFrameTimestamp);");
        return true;
    }

    private void render() {

        // Copied to a local so the log lines and the render call use one value even if the field
        // changes meanwhile.
        int filterID = this.filterID;

        Log.v("QD.GL" , "VideoExport :: Before render : #0 : filterID = " + filterID);
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        Log.v("QD.GL" , "VideoExport :: Before render : # 1 ");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Log.v("QD.GL" , "VideoExport :: Before render : # 2 ");
        filterCache.render(filterID, 0, 0, renderTexture.getWidth(), renderTexture.getHeight(),
                renderTexture.getTexture(), GLES20.GL_TEXTURE_2D,
                7, new Vec2f(0,0), new Vec2f(1,1));

        Log.v("QD.GL" , "VideoExport :: AFTER render : filterID = " + filterID + "\n");
    }
}
