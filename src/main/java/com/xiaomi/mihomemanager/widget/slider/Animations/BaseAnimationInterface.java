/*
 * Callbacks through which a slider animation prepares and animates the current item leaving and
 * the next item appearing.
 */
package com.xiaomi.mihomemanager.widget.slider.Animations;

import android.view.View;

public interface BaseAnimationInterface {
    public void onNextItemAppear(View view);

    public void onCurrentItemDisappear(View view);

    public void onPrepareCurrentItemLeaveScreen(View view);

    public void onPrepareNextItemShowInScreen(View view);
}
