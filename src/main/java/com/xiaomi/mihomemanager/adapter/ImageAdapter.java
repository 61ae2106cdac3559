package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;

public class ImageAdapter extends RecyclingPagerAdapter {
    private Context mContext;
    /**
     * The page count comes from this array, so positions run from 0 to 1.
     */
    private int[] images = new int[]{R.mipmap.icon_grid_2, R.mipmap.icon_grid_3};

    public ImageAdapter(Context context) {
        mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_pager, container, false);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.setImageURI("res://" + mContext.getPackageName() + "/" + images[position]);

        return convertView;
    }

    @Override
    public int getCount() {
        return images != null ? images.length : 0;
    }

    static class ViewHolder {
        SimpleDraweeView imageView;
    }
}
