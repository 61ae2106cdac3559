/*
 * Slider page that inflates a text layout, passes the layout and its image view to
 * bindEventAndShow, and can lay Blurry blur effects over the inflated view.
 */
package com.xiaomi.mihomemanager.widget.slider.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;

import jp.wasabeef.blurry.Blurry;

public class  TextSliderView extends BaseSliderView {

    private long mDuration;

    public TextSliderView(Context context) {
        super(context);
    }

    /**
     * Set by each getView call; the blur methods act on the most recently inflated view and need
     * getView to have run first.
     */
    ImageView target;
    View v;
    @Override
    public View getView() {
        v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
        target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        bindEventAndShow(v, target);
        return v;
    }

    public long getSliderDuration() {
        return this.mDuration;
    }

    public void setSliderDuration(long duration) {
        this.mDuration = duration;
    }

    public void test() {
        // Adds a blurred overlay to the content group, radius 10 with the image sampled at half
        // size, faded in over 200 ms.
        Blurry.with(MiHomeApp.getContext())
                .radius(10)
                .sampling(2)
                .async()
                .animate(200)
                .onto((ViewGroup) v.findViewById(R.id.content));
    }

    public void delete() {
        Log.e("sliderdebug", "delete");
        Blurry.delete((ViewGroup) v.findViewById(R.id.content));
    }

    public void test2() {
        // Captures the slider image, blurs it at radius 25 with a fully transparent tint, and
        // draws the result into that same image view.
        Blurry.with(MiHomeApp.getContext())
                .radius(25)
                .sampling(2)
                .color(Color.argb(0, 0, 0, 0))
                .async()
                .capture(v.findViewById(R.id.daimajia_slider_image))
                .into(target);
    }
}
