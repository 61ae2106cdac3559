/*
 * Lists machine versions vertically, one row per entry, showing store, name and a price formatted
 * through the product_price string resource. setDatas copies the given list into the adapter's own
 * list and refreshes every row. A null list leaves the current rows in place.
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
import com.xiaomi.mihomemanager.model.PadViewPriceData;

import java.util.ArrayList;
import java.util.List;

public class PadViewPriceMachineListAdapter extends RecyclerView.Adapter<PadViewPriceMachineListAdapter.ViewHolder>{
    private Context context;
    private List<PadViewPriceData.VersionData> datas = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView modelTv;
        TextView priceTv;

        ViewHolder(View itemView) {
            super(itemView);
            modelTv = itemView.findViewById(R.id.machine_item_model_tv);
            nameTv = itemView.findViewById(R.id.machine_item_name_tv);
            priceTv = itemView.findViewById(R.id.machine_item_price_tv);
        }
    }

    public PadViewPriceMachineListAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<PadViewPriceData.VersionData> datas) {
        if (datas == null) {
            return;
        }
        // Clearing before adding keeps the same list instance, so rows from an earlier call never
        // linger.
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.pad_view_price_machine_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The store value goes into the view held as modelTv.
        holder.modelTv.setText(datas.get(position).store);
        holder.nameTv.setText(datas.get(position).name);
        // price is passed as a format argument to product_price, so the placeholder in that string
        // must accept price's type or getString throws.
        holder.priceTv.setText(context.getString(R.string.product_price, datas.get(position).price));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


}
