/*
 * Pages through local image files: each page is a SimpleDraweeView showing the file at that path,
 * reused through RecyclingPagerAdapter's single view type.
 */
package com.xiaomi.mihomemanager.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

/**
 * One page per image file path, the whole image fitted into the page.
 */
public class FullScreenImageGalleryAdapter extends RecyclingPagerAdapter {

    private final List<String> mImages;

    public FullScreenImageGalleryAdapter(List<String> images) {
        mImages = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // Only this method creates page views, so a recycled view is always a SimpleDraweeView and
        // the cast holds.
        SimpleDraweeView imageView = (SimpleDraweeView) convertView;
        if (imageView == null) {
            imageView = new SimpleDraweeView(container.getContext());
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        // Each entry must be a file path, as it is wrapped with Uri.fromFile rather than parsed as
        // a URI.
        imageView.setImageURI(Uri.fromFile(new File(mImages.get(position))));
        return imageView;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }
}
