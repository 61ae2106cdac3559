/*
 * Adapter for colour swatches: newView creates a bare 20dp-square ImageView per item, and bindView
 * fills it with a round drawable in that item's colour.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.xiaomi.mihomemanager.model.MallCompareParam;
import com.xiaomi.mihomemanager.utils.DensityUtil;

public class ColorAdapter extends BaseDataAdapter<MallCompareParam.PhoneImageInfo> {

    public ColorAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View newView(Context context, MallCompareParam.PhoneImageInfo desc, ViewGroup parent) {
        AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(DensityUtil.dip2px(20), DensityUtil.dip2px(20));
        ImageView view = new ImageView(context);
        view.setLayoutParams(listParams);
        return view;
    }

    @Override
    public void bindView(View view, int pos, MallCompareParam.PhoneImageInfo desc) {
        // A new oval is built on each bind, 20dp across with a 0.5dp opaque grey outline;
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot parse.
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.OVAL);
        // 设置大小；
        myGrad.setSize(DensityUtil.dip2px(20), DensityUtil.dip2px(20));
        //设置颜色
        myGrad.setColor(Color.parseColor(desc.color));
        myGrad.setStroke(DensityUtil.dip2px(0.5f), 0xff959595);
        ((ImageView) view).setImageDrawable(myGrad);
    }
}
