/*
 * Shows a list of image URLs, one ImageView per row, loaded through Picasso with a placeholder.
 * Rows are inflated from the resource id given at construction and reused through a ViewHolder
 * kept as the row tag. updateData replaces the contents and asks the list to redraw.
 */
package com.xiaomi.mihome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.xiaomi.mihomemanager.R;

import java.util.ArrayList;
import java.util.List;

public class ModelAdapter extends ArrayAdapter<String> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private int mResId;
    private List<String> mList = new ArrayList<String>();

    public ModelAdapter(Context context, int resId, List<String> objects) {
        // The base adapter gets no objects here, so getCount is overridden to read mList instead
        // of the base adapter's own empty storage.
        super(context, resId);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mResId = resId;
        mList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String picUrl = mList.get(position);

        // A null or empty URL skips inflation and image loading for that row.
        if(!TextUtils.isEmpty(picUrl)) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(mResId, parent, false);
                holder = new ViewHolder();

                holder.img = (ImageView)convertView.findViewById(com.xiaomi.mihomemanager.R.id.img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving bitmap
            // memory but dropping alpha.
            Picasso.with(mContext).load(picUrl).placeholder(R.drawable.default_pic_large).config(Bitmap.Config.RGB_565).into(holder.img);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void updateData(List<String> list){
        // mList is the same list object passed to the constructor, so clearing and refilling it
        // also changes that caller's list.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public ImageView img;
    }
}
