/*
 * Loads a Typeface from a font file packaged in the app's assets.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {

    /**
     * The typeface of a font file in the assets, e.g. "fonts/Oxygen-Light.ttf".
     */
    public static Typeface getTypeFace(Context context, String assetPath) {
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }
}
