/*
 * Shows service images one per row, each loaded through FrescoUtil at a width derived from the
 * screen. Rows come from setDatas, which ignores null and otherwise replaces the adapter's own
 * list and refreshes every row.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ViewPriceData;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FrescoUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPriceServiceAdapter extends RecyclerView.Adapter<ViewPriceServiceAdapter.ViewHolder> {
    private Context context;
    private List<ViewPriceData.ServiceData> datas = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imgSv;

        ViewHolder(View itemView) {
            super(itemView);
            imgSv = itemView.findViewById(R.id.service_sv);
        }
    }

    public ViewPriceServiceAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<ViewPriceData.ServiceData> list) {
        if (list == null) return;
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_price_service_item, viewGroup, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Width is the screen width less 27 dp on each side. For example, 1080 px with dip2px(27)
        // at 81 px gives 1080 - 162 = 918 px.
        int imgWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(27) * 2;
        FrescoUtil.loadImageByWidth(viewHolder.imgSv, datas.get(position).serviceUri, imgWidth);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
