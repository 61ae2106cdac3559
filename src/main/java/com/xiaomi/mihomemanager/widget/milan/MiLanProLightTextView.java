/*
 * Text view that sets one font, loaded from the app's assets, in each constructor, and always
 * reports itself focused so that TextView behaviour gated on focus, such as marquee scrolling,
 * runs without real focus.
 */
package com.xiaomi.mihomemanager.widget.milan;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.xiaomi.mihomemanager.MiHomeApp;

public class MiLanProLightTextView extends AppCompatTextView {

    /**
     * Loaded once, when the class is first used, through the application context, which must
     * already exist at that point; every instance shares this Typeface.
     */
    static Typeface typeface = Typeface.createFromAsset(MiHomeApp.getContext().getAssets(), "fonts/MI Lan Pro_Light.otf");

    public MiLanProLightTextView(Context context) {
        super(context);
        setTypeface(typeface);
    }

    public MiLanProLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(typeface);
    }

    public MiLanProLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(typeface);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
