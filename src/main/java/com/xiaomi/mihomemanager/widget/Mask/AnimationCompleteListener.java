/*
 * Callback for code that must react once an animation finishes.
 */
package com.xiaomi.mihomemanager.widget.Mask;

public interface AnimationCompleteListener {
    void onAnimationCompleted();
}
