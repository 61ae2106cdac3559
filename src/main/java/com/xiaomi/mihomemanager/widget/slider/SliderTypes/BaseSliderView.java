/*
 * Holds a slide's context, image URL and scale choice, and loads the image with Picasso when a
 * subclass passes in its image view. image and setScaleType return this, so they can be chained.
 */
package com.xiaomi.mihomemanager.widget.slider.SliderTypes;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * One slide of a SliderLayout: an image URL and how it fills the slide. Subclasses build the
 * slide's view and hand its image view to bindEventAndShow.
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        Fit, CenterCrop
    }

    private final Context mContext;
    private String mUrl;
    /**
     * Fit by default, which bindEventAndShow turns into centerInside.
     */
    private ScaleType mScaleType = ScaleType.Fit;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    /**
     * Builds a new view for this slide each time it is called.
     */
    public abstract View getView();

    /**
     * Loads the image into target, sized to the target once it is laid out.
     */
    protected void bindEventAndShow(View v, ImageView target) {
        // No URL means no request is made, and the target keeps whatever it already showed.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // fit() waits until the target has a size and resizes the image to it. It is paired with
        // centerCrop or centerInside, and the branch below always supplies one of them.
        RequestCreator request = Picasso.with(mContext).load(mUrl).fit();
        if (mScaleType == ScaleType.CenterCrop) {
            request.centerCrop();
        } else {
            request.centerInside();
        }
        request.into(target);
    }
}
