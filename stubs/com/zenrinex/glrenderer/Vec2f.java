// Stand-in for the 360° GL renderer's 2-float vector (a point or a size).
package com.zenrinex.glrenderer;

public class Vec2f {
    public float x;
    public float y;

    public Vec2f(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
