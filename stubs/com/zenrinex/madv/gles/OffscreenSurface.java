// Stand-in for the 360° player's EGL pbuffer surface helper.
package com.zenrinex.madv.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

public class OffscreenSurface {
    private final EglCore mEglCore;
    private EGLSurface mEGLSurface;
    private final int mWidth;
    private final int mHeight;

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        mEglCore = eglCore;
        mWidth = width;
        mHeight = height;
        mEGLSurface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void release() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
    }
}
