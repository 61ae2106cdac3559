// Stand-in for the 360° GL renderer's offscreen render target: it keeps its size and draws nothing.
package com.zenrinex.glrenderer;

public class GLRenderTexture {
    private int mWidth;
    private int mHeight;

    public GLRenderTexture(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void resizeIfNecessary(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void blit() {
    }

    public void unblit() {
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** No GL texture is made, so this is 0 (no texture). */
    public int getTexture() {
        return 0;
    }

    public void releaseGLObjects() {
    }
}
