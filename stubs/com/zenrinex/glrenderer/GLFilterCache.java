// Stand-in for the 360° GL renderer's filter pass: it draws nothing.
package com.zenrinex.glrenderer;

public class GLFilterCache {

    public void render(int filterID, int x, int y, int width, int height, int sourceTexture, int sourceTextureTarget,
                       int orientation, Vec2f texcoordOrigin, Vec2f texcoordSize) {
    }

    public void releaseGLObjects() {
    }
}
