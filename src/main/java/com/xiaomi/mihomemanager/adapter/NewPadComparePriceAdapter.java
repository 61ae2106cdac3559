/*
 * Binds price rows in which each inner list holds the left version at index 0 and, if present, the
 * right version at index 1. Each side shows the store text and the price formatted through the
 * product_price string resource.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.NewPadCompareData;

import java.util.ArrayList;
import java.util.List;

public class NewPadComparePriceAdapter extends RecyclerView.Adapter<NewPadComparePriceAdapter.ViewHolder> {

    private Context context;
    /**
     * One inner list per row; index 0 must exist, while index 1 is optional.
     */
    private List<List<NewPadCompareData.VersionData>> datas = new ArrayList<>();

    public NewPadComparePriceAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and keeps the current rows.
     */
    public void setDatas(List<List<NewPadCompareData.VersionData>> datas) {
        if (datas == null) {
            return;
        }
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NewPadComparePriceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.new_pad_compare_price_item, parent, false);
        return new NewPadComparePriceAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewPadComparePriceAdapter.ViewHolder holder, final int position) {
        NewPadCompareData.VersionData leftD = datas.get(position).get(0);
        if (leftD != null) {
            holder.leftModelTv.setText(leftD.store);
            // The price is passed as the format argument of the product_price string.
            holder.leftPriceTv.setText(context.getString(R.string.product_price, leftD.price));
        }

        // A row with only a left entry clears the right texts, so a recycled holder does not show
        // the previous row's right price.
        if (datas.get(position).size() > 1) {
            NewPadCompareData.VersionData rightD = datas.get(position).get(1);
            holder.rightModelTv.setText(rightD.store);
            holder.rightPriceTv.setText(context.getString(R.string.product_price, rightD.price));
        } else {
            holder.rightModelTv.setText("");
            holder.rightPriceTv.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView leftModelTv;
        TextView leftPriceTv;
        TextView rightModelTv;
        TextView rightPriceTv;

        ViewHolder(View itemView) {
            super(itemView);
            leftModelTv = (TextView) itemView.findViewById(R.id.left_model_tv);
            leftPriceTv = (TextView) itemView.findViewById(R.id.left_price_tv);
            rightModelTv = (TextView) itemView.findViewById(R.id.right_model_tv);
            rightPriceTv = (TextView) itemView.findViewById(R.id.right_price_tv);
        }
    }
}
