// Stand-in for the 360° player's render thread: an EGL context on the output SurfaceTexture (a 1x1 pbuffer without one), redrawn on request at frame-timer ticks.
package com.zenrinex.madv.gles;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

public abstract class TextureSurfaceRenderer implements Runnable {
    private static final String TAG = "TextureSurfaceRenderer";
    private static final long FRAME_INTERVAL_MS = 16;

    public interface StateListener {
        void onPrepared(TextureSurfaceRenderer renderer);

        void onFrameTimerTicked(TextureSurfaceRenderer renderer, int timeElapsedInMillis);
    }

    protected int inputWidth;
    protected int inputHeight;
    protected int outputWidth;
    protected int outputHeight;
    protected int nextInputWidth;
    protected int nextInputHeight;
    protected EGLDisplay eglDisplay;
    protected EGLSurface eglSurface;
    protected EGLContext eglContext;

    private final SurfaceTexture mOutputTexture;
    private final StateListener mStateListener;
    private final Thread mRenderThread;
    private volatile boolean mRunning = true;
    private volatile boolean mReady = false;
    private volatile boolean mNeedRedraw = true;

    public TextureSurfaceRenderer(SurfaceTexture outputTexture, int outputWidth, int outputHeight, StateListener listener) {
        mOutputTexture = outputTexture;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        mStateListener = listener;
        mRenderThread = new Thread(this, "TextureSurfaceRenderer");
        mRenderThread.start();
    }

    /** Draws one frame on the render thread; false means nothing was drawn, and it is tried again on the next tick. */
    public abstract boolean draw();

    protected abstract void initGLComponents();

    protected abstract void deinitGLComponents();

    @Override
    public void run() {
        initEGL();
        initGLComponents();
        mReady = true;
        if (mStateListener != null) {
            mStateListener.onPrepared(this);
        }
        long lastTick = System.nanoTime() / 1000000;
        while (mRunning) {
            long now = System.nanoTime() / 1000000;
            if (mStateListener != null) {
                mStateListener.onFrameTimerTicked(this, (int) (now - lastTick));
            }
            lastTick = now;
            if (nextInputWidth > 0 && nextInputHeight > 0) {
                inputWidth = nextInputWidth;
                inputHeight = nextInputHeight;
            }
            if (mNeedRedraw) {
                mNeedRedraw = false;
                if (!draw()) {
                    mNeedRedraw = true;
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        mReady = false;
        deinitGLComponents();
        deinitEGL();
    }

    private void initEGL() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize failed");
        }
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (mOutputTexture != null) {
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], mOutputTexture, new int[] {EGL14.EGL_NONE}, 0);
        } else {
            int[] pbufferAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
            eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0], pbufferAttribs, 0);
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            Log.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    private void deinitEGL() {
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglReleaseThread();
    }

    public boolean isReady() {
        return mReady;
    }

    public void setNeedRedraw() {
        mNeedRedraw = true;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        mNeedRedraw = true;
    }

    /** Taken as the input size at the next tick, on the render thread. */
    public void setInputSize(int width, int height) {
        nextInputWidth = width;
        nextInputHeight = height;
        mNeedRedraw = true;
    }

    public EGLContext getEGLContext() {
        return eglContext;
    }

    /** Ends the render loop; off the render thread it waits up to 1 s for the GL objects to be released. */
    public void stop() {
        mRunning = false;
        if (Thread.currentThread() != mRenderThread) {
            try {
                mRenderThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
