/*
 * Lists service images vertically, one SimpleDraweeView per entry, each loaded through
 * FrescoUtil.loadImageByWidth at a width derived from the screen. setDatas copies the entries in,
 * ignores null, and redraws every row.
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
import com.xiaomi.mihomemanager.model.PadViewPriceData;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FrescoUtil;

import java.util.ArrayList;
import java.util.List;

public class PadViewPriceServiceAdapter extends RecyclerView.Adapter<PadViewPriceServiceAdapter.ViewHolder>{
    private Context context;
    private List<PadViewPriceData.ServiceData> datas = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imgSv;

        ViewHolder(View itemView) {
            super(itemView);
            imgSv = itemView.findViewById(R.id.service_sv);
        }
    }

    public PadViewPriceServiceAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<PadViewPriceData.ServiceData> datas) {
        if (datas == null) {
            return;
        }
        // Clearing first keeps the adapter's own list, so earlier entries are dropped, not
        // appended to.
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.pad_view_price_service_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The width is the screen width minus dip2px(133) on each side. For example, if the screen
        // is 1600 px wide and dip2px(133) returns 266, the width is 1600 - 532 = 1068 px.
        int width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(133) * 2;
        FrescoUtil.loadImageByWidth(holder.imgSv, datas.get(position).serviceUri, width);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


}
