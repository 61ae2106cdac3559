/*
 * Shows machine versions as rows of store, name and price text, read from the adapter's own copy
 * of the list given to setDatas. The adapter starts empty and refreshes every row when setDatas
 * gets a non-null list. A null list leaves the rows as they were.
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
import com.xiaomi.mihomemanager.model.ViewPriceData;

import java.util.ArrayList;
import java.util.List;

public class ViewPriceMachineListAdapter extends RecyclerView.Adapter<ViewPriceMachineListAdapter.ViewHolder> {

    private Context context;
    private List<ViewPriceData.VersionData> datas = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView modelTv;
        TextView nameTv;
        TextView priceTv;

        ViewHolder(View itemView) {
            super(itemView);
            modelTv = itemView.findViewById(R.id.machine_item_model_tv);
            nameTv = itemView.findViewById(R.id.machine_item_name_tv);
            priceTv = itemView.findViewById(R.id.machine_item_price_tv);
        }
    }

    public ViewPriceMachineListAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<ViewPriceData.VersionData> list) {
        if (list == null) return;
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_price_machine_list_item, viewGroup, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // The store field fills the view named for the model.
        viewHolder.modelTv.setText(datas.get(position).store);
        viewHolder.nameTv.setText(datas.get(position).name);
        // Price is formatted through the product_price string resource, which takes the price as
        // its format argument.
        viewHolder.priceTv.setText(context.getString(R.string.product_price, datas.get(position).price));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
