/*
 * A text view that loads a typeface from the app assets under "fonts/", named by the first
 * attribute of its styleable, when built from XML. The public overload can also be called at
 * runtime.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.xiaomi.mihomemanager.R;

public class CustomTextView extends AppCompatTextView {

    private static final String TAG = "CustomTextView";

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setCustomFont(context, attributeSet);
    }

    public CustomTextView(Context context, AttributeSet attributeSet, int id) {
        super(context, attributeSet, id);
        setCustomFont(context, attributeSet);
    }

    private void setCustomFont(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomTextView);
        // When the attribute is missing, getString gives null, so the path becomes "fonts/null"
        // and the load fails through the catch path.
        setCustomFont(context, typedArray.getString(0));
        typedArray.recycle();
    }

    /**
     * Returns false and logs if the asset cannot be loaded, leaving the current typeface
     * unchanged; otherwise it applies the typeface and returns true.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + asset);
        } catch (Exception e) {
            Log.e(TAG, "Unable to load typeface: " + e.getMessage());
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
