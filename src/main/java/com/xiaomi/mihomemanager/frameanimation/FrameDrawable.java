/*
 * Holds a frame's asset path and display time; FrameAnimationView, in the same package, reads the
 * fields directly.
 */
package com.xiaomi.mihomemanager.frameanimation;

/**
 * One frame of a FrameAnimationView: an image file under assets/ and how long it shows, in ms.
 */
public class FrameDrawable {

    final String assetPath;
    final long duration;

    public FrameDrawable(String assetPath, long duration) {
        this.assetPath = assetPath;
        this.duration = duration;
    }
}
