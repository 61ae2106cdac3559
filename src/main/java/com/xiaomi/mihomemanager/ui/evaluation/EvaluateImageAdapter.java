/*
 * Pager adapter that shows one full-size image per URL and reports any image tap to a single
 * callback. Each page is inflated on demand, keyed by its own view, and removed from the container
 * when the pager destroys it.
 */
package com.xiaomi.mihomemanager.ui.evaluation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;

import java.util.List;

public class EvaluateImageAdapter extends PagerAdapter {

    /**
     * Keeps the list it is given, and getCount and instantiateItem read that list directly.
     */
    private final List<String> images;

    private OnImageClickCallback mCallback;

    public EvaluateImageAdapter(List<String> images) {
        this.images = images;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the thumbnail layout and inflates it with no parent, so the root layout params
        // from the XML are dropped and the pager's defaults apply.
        View view = inflater.inflate(R.layout.comment_image, null);
        SimpleDraweeView fullImageView = view.findViewById(R.id.image_iv);
        fullImageView.setImageURI(images.get(position));
        fullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onItemClick();
                }
            }
        });
        // The page is added at child index 0; the pager finds pages through isViewFromObject, not
        // through child order.
        container.addView(view, 0);
        return view;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnImageClickCallback(OnImageClickCallback callback) {
        mCallback = callback;
    }

    public interface OnImageClickCallback {
        void onItemClick();
    }
}
