package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Clears its drawable on detach so a recycled or removed view stops holding the image.
 */
public class RecyclerImageView extends ImageView {
    /**
     * Instantiates a new recycler image view.
     *
     * @param context the context
     */
    public RecyclerImageView(final Context context) {
        super(context);
    }

    /**
     * Instantiates a new recycler image view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public RecyclerImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new recycler image view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public RecyclerImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after super so detach handling finishes first; the image must be set again after
        // reattaching.
        setImageDrawable(null);
    }
}
