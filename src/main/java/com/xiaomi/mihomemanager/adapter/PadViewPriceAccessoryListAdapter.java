/*
 * Lists PadViewPriceData accessories, and each row shows an icon image, a label text, a label
 * image and a name. setDatas copies the given items into the adapter's own list and redraws,
 * ignoring null. Binding reads only the item at the given position, so the rows follow the list as
 * it was last set. Images are loaded from URIs through Fresco's SimpleDraweeView.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.PadViewPriceData;

import java.util.ArrayList;
import java.util.List;

public class PadViewPriceAccessoryListAdapter extends RecyclerView.Adapter<PadViewPriceAccessoryListAdapter.ViewHolder> {

    private Context context;
    private List<PadViewPriceData.AccessoryData> datas = new ArrayList<>();

    public PadViewPriceAccessoryListAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<PadViewPriceData.AccessoryData> datas) {
        if (datas == null) return;
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pad_view_price_accessory_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Every bind writes all four views from the item at this position.
        holder.labelTv.setText(datas.get(position).label);
        holder.nameTv.setText(datas.get(position).name);
        holder.iconSv.setImageURI(datas.get(position).iconUri);
        holder.labelSv.setImageURI(datas.get(position).labelUri);

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView iconSv;
        TextView labelTv, nameTv;
        SimpleDraweeView labelSv;

        /**
         * The four views are looked up once per holder and reused on every bind.
         */
        ViewHolder(View view) {
            super(view);
            iconSv = view.findViewById(R.id.accessory_item_icon_iv);
            labelTv = view.findViewById(R.id.accessory_item_label_tv);
            nameTv = view.findViewById(R.id.accessory_item_name_tv);
            labelSv = view.findViewById(R.id.accessory_item_label_iv);
        }
    }
}
