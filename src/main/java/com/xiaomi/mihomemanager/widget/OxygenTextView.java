/*
 * A CustomTextView that applies the asset font "Oxygen-Light.ttf" in every constructor and always
 * reports itself as focused.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.util.AttributeSet;

public class OxygenTextView extends CustomTextView {

    public OxygenTextView(Context context) {
        super(context);
        setCustomFont(context, "Oxygen-Light.ttf");
    }

    public OxygenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, "Oxygen-Light.ttf");

    }

    public OxygenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, "Oxygen-Light.ttf");
    }

    /**
     * Returning true lets TextView behaviour that depends on focus, such as marquee scrolling of
     * single-line text, run without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
