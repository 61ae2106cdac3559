/*
 * Loads a still image into an OpenGL texture off the render thread and hands it to the inherited
 * renderer for drawing. The async methods queue work on SingleThreadExecutor. The worker makes an
 * offscreen EGL context current, uploads a Bitmap or a decoded file into a new texture, and
 * detaches the context. Depending on the optional callback, it then either publishes the texture
 * id as pending or queues it for deletion. The render thread picks up the pending id at the start
 * of draw(), deleting the texture it replaces and any queued stale ones, with shared fields
 * guarded by the object's monitor.
 */
package com.zenrinex.madv.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.zenrinex.madv.common.SingleThreadExecutor;

import java.util.ArrayList;

public class MadvImageTextureRenderer extends MadvTextureRenderer{

    private static final String ImageDecodingThreadIdentifier = "SetImage";
    /**
     * Kept false, so every upload below goes through the offscreen context instead of expecting
     * the calling thread to already have a current GL context.
     */
    private static final boolean createTextureInRenderLoop = false;
    EglCore eglCore = null;
    OffscreenSurface offscreenSurface = null;

    /**
     * nextSourceTexture and nextSourceTextureTarget count only while imageUpdated is true; draw()
     * moves them into textures[0] and sourceTextureTarget and clears the flag.
     */
    private int nextSourceTexture = 0;
    private int nextSourceTextureTarget = GLES20.GL_TEXTURE_2D;
    private boolean imageUpdated = false;
    private Bitmap nextSourceBitmap = null;
    private String nextSourceBitmapPath = null;
    private ImageDecodeCallback nextImageDecodeCallback = null;
    /**
     * Texture ids waiting to be deleted; workers only record them here, and draw() deletes them
     * after making the render context current.
     */
    private final ArrayList<Integer> staleSourceTextures = new ArrayList<>();

    public interface ImageDecodeCallback{
        /**
         * Called when decoding is done.
         * @param uri the decoded bitmap or the source file path
         * @return whether the new texture should be used
         */
        public boolean onImageDecodingDone(Object uri);
    }

    public MadvImageTextureRenderer(Context blkContext, String blkRenderName, SurfaceTexture blkSurfaceTexture, int width, int height) {
        this(blkContext, blkRenderName,  blkSurfaceTexture, width, height, null);
    }

    public MadvImageTextureRenderer(Context blkContext, String blkRenderName, SurfaceTexture blkSurfaceTexture, int width, int height, StateListener blkStateListener){
        super(blkContext, blkRenderName, blkSurfaceTexture, width, height, blkStateListener);
    }

    @Override
    public boolean draw() {

        synchronized (this) {

            // The render context is made current before the glDeleteTextures calls below, because
            // these deletions run on the render thread rather than the worker that created the
            // textures.
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            for (int staleTexture : staleSourceTextures) {
                GLES20.glDeleteTextures(1, new int[]{staleTexture}, 0);
            }
            staleSourceTextures.clear();

            // At most one swap per draw: the old textures[0] is deleted and replaced by the latest
            // pending id, since older pending ids were already queued as stale by
            // setSourceTexture.
            if (imageUpdated) {
                imageUpdated = false;
                GLES20.glDeleteTextures(1, textures, 0);
                Log.e("QD.GL", "draw : set new texture : " + nextSourceTexture);
                textures[0] = nextSourceTexture;
                sourceTextureTarget = nextSourceTextureTarget;
            }
        }

        boolean ret = super.draw();

        GlUtil.checkGlError("MadvImageTextureRenderer::draw");
        if (ret) {
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        }
        return ret;
    }

    private void setSourceTexture(int blkSourceTexture, int blkTextureTarget){
        synchronized (this) {
            // A texture still pending is superseded and queued for deletion. Example: texture 5 is
            // pending when texture 7 arrives; 5 goes into staleSourceTextures, and the next draw
            // deletes 5 and shows 7.
            if (imageUpdated) {
                discardTexture(nextSourceTexture);
            }
            nextSourceTexture = blkSourceTexture;
            nextSourceTextureTarget = blkTextureTarget;
            Log.e("QD.GL", "setSourceTexture : " + nextSourceTexture);
            imageUpdated = true;
        }

        setNeedRedraw();
    }

    private synchronized void discardTexture(int blkTexture){
        staleSourceTextures.add(blkTexture);
    }

    private synchronized void setupOffscreenEGLComponents(int blkWidth, int blkHeight) {
        // Recreates the EGL core when none exists or the requested size differs from the offscreen
        // surface's size; the surface itself is always created at 16 by 16 pixels, not at blkWidth
        // by blkHeight.
        if (eglCore == null || offscreenSurface.getWidth()!=blkWidth || offscreenSurface.getHeight()!=blkHeight) {
            if (eglCore != null){
                eglCore.release();
                eglCore = null;
            }
            // The renderer's own context from getEGLContext() is passed in; textures made on this
            // core are later bound and deleted by draw() on the render context, which relies on
            // the two contexts sharing objects.
            eglCore = new EglCore(getEGLContext(), 3);
            offscreenSurface = new OffscreenSurface(eglCore, 16, 16);
        }
    }

    public void setTextureWithBitmapAsync(final Bitmap blkBitmap, final boolean blkShouldRecycle, final ImageDecodeCallback blkCallback){
        // blkBitmap is dereferenced here on the calling thread, so a null bitmap fails before any
        // task is queued.
        Log.e("QD.GL", "setTextureWithBitmapAsync # 0 : Bitmap("+ blkBitmap+ ") isRecycled() = " + blkBitmap.isRecycled());
        SingleThreadExecutor.execute(new SingleThreadExecutor.Task(ImageDecodingThreadIdentifier, 0, ImageDecodingThreadIdentifier) {
            @Override
            public void execute() {
                Log.e("QD.GL", "setTextureWithBitmapAsync # 1 : Bitmap(" + blkBitmap + ") isRecycled() = " + blkBitmap.isRecycled());
                setTextureWithBitmap(blkBitmap, blkShouldRecycle, blkCallback, createTextureInRenderLoop);
            }
        });
    }

    public void setTextureWithBitmapSourcePathAsync(final String blkBitmapPath, final ImageDecodeCallback blkCallback){
        SingleThreadExecutor.execute(new SingleThreadExecutor.Task(ImageDecodingThreadIdentifier, 0, ImageDecodingThreadIdentifier) {
            @Override
            public void execute() {
                setTextureWithBitmapSourcePath(blkBitmapPath, blkCallback, createTextureInRenderLoop);
            }
        });
    }

    private synchronized void makeEGLContextCurrentToTextureLoop(){
        Log.e("QD.GL", "MadvImageTextureRenderer::makeEGLContextCurrentToTextureLoop# Before eglCore.makeCurrent(eglSurface);");
        offscreenSurface.makeCurrent();
        Log.e("QD.GL", "MadvImageTextureRenderer::makeEGLContextCurrentToTextureLoop# After eglCore.makeCurrent(eglSurface);");
    }

    private synchronized void makeNullCurrentToTextureLoop(){
        eglCore.makeNothingCurrent();
    }

    private void setTextureWithBitmap(Bitmap blkBitmap, boolean blkShouldRecycle, ImageDecodeCallback blkCallback, boolean createTextureInRenderThread){
        Log.e("QD.GL", "MadvImageTextureRenderer::setTextureWithBitmap# 0");
        int bitmapTexture[] = new int[1];
        int textureTarget = GLES20.GL_TEXTURE_2D;
        // Held across setup, upload and detach so that deinitGLComponents, which is synchronized
        // on the same object, cannot release eglCore or offscreenSurface in the middle of an
        // upload.
        synchronized (this) {
        if (!createTextureInRenderThread) {
            setupOffscreenEGLComponents(blkBitmap.getWidth(), blkBitmap.getHeight());
        }
        Log.e("QD.GL", "MadvImageTextureRenderer::setTextureWithBitmapAsync# setupOffscreenEGLComponents : isReady() = " + isReady());

        // When the renderer is not ready, no texture is generated and bitmapTexture[0] stays 0, so
        // the check after the lock skips both the callback and publishing.
        if (isReady()) {

            if (!createTextureInRenderThread) {
                makeEGLContextCurrentToTextureLoop();
            }
            GLES20.glGenTextures(1, bitmapTexture, 0);

            GLES20.glBindTexture(textureTarget, bitmapTexture[0]);

            GlUtil.checkGlError("glBindTexture " + textures[0]);

            // Linear filtering with no mipmaps, and repeat wrapping on both axes.
            GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            GlUtil.checkGlError("glTexParameter");

            Log.e("QD.GL", "MadvImageTextureRenderer::setTextureWithBitmapAsync# Before texImage2D() : bitmap.isRecycled() = " + blkBitmap.isRecycled() + ", (w,h) = (" + blkBitmap.getWidth() + ", " + blkBitmap.getHeight() + ")");
            // Uploads level 0 from the bitmap; the optional recycle comes after this because the
            // pixels must still be there for the upload.
            GLUtils.texImage2D(textureTarget, 0, blkBitmap, 0);
            Log.e("QD.GL", "MadvImageTextureRenderer::setTextureWithBitmapAsync# After texImage2D()");
            GlUtil.checkGlError("MadvImageTextureRenderer::setTextureWithBitmapAsync# texImage2D");
            if (blkShouldRecycle) {
                blkBitmap.recycle();
            }

            Log.e("QD.GL", "MadvImageTextureRenderer::setTextureWithBitmapAsync# Before setSourceTexture : texture = " + bitmapTexture[0]);
            if (!createTextureInRenderThread) {
                makeNullCurrentToTextureLoop();
            }
        }
        }

        // The callback runs outside the lock and receives the Bitmap object, already recycled if
        // blkShouldRecycle was true; a false return sends the new texture to the stale list,
        // deleted on the next draw().
        if (bitmapTexture[0] != 0) {
            if (blkCallback == null || blkCallback.onImageDecodingDone(blkBitmap)) {
                setSourceTexture(bitmapTexture[0], textureTarget);
            } else {
                discardTexture(bitmapTexture[0]);
            }
        }
    }

    private void setTextureWithBitmapSourcePath(String blkBitmapPath, ImageDecodeCallback blkCallback, boolean createTextureInRenderThread){

        Log.e("QD.GL", "MadvImageTextureRenderer::setTextureWithBitmapSourcePathAsync# 0");

        // Decoding only the bounds fills outWidth and outHeight without allocating pixels, giving
        // the size passed to setupOffscreenEGLComponents before the full decode inside
        // GlUtil.createTextureWithFile.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decode only the image bounds
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(blkBitmapPath, options);

        Log.e("QD.GL", "MadvImageTextureRenderer::setTextureWithBitmapSourcePathAsync# 1");

        int textureID;
        synchronized (this) {
        if (!createTextureInRenderThread) {
            setupOffscreenEGLComponents(options.outWidth, options.outHeight);
        }

        Log.e("QD.GL", "MadvImageTextureRenderer::setTextureWithBitmapSourcePathAsync# 2 setupOffscreenEGLComponents : isReady() = " + isReady());
        if (!createTextureInRenderThread) {
            makeEGLContextCurrentToTextureLoop();
        }
        textureID = GlUtil.createTextureWithFile(blkBitmapPath, null);
        if (!createTextureInRenderThread) {
            makeNullCurrentToTextureLoop();
        }
        }

        // The callback receives the file path rather than a bitmap; a false return queues the
        // texture for deletion instead of publishing it.
        if (blkCallback == null || blkCallback.onImageDecodingDone(blkBitmapPath)) {
            setSourceTexture(textureID, GLES20.GL_TEXTURE_2D);
        } else {
            discardTexture(textureID);
        }
    }

    @Override
    protected synchronized void deinitGLComponents() {

        super.deinitGLComponents();
        // The offscreen surface is released before the core it was created on.
        if (offscreenSurface != null){
            offscreenSurface.release();
            offscreenSurface = null;
        }
        if (eglCore != null){
            eglCore.release();
            eglCore = null;
        }
    }
}
