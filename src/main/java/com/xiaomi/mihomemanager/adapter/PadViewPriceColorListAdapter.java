/*
 * Shows a horizontal row of color swatches, each a ColorCircleBtn with a name label. The adapter
 * keeps its own list, but it holds the caller's ProductColorData objects, so setSelectedIndex
 * writes the selected flag on those shared items. Taps are only reported through
 * OnItemClickCallback, and the owner decides whether to call setSelectedIndex.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.PadViewPriceData;
import com.xiaomi.mihomemanager.widget.ColorCircleBtn;

import java.util.ArrayList;
import java.util.List;

public class PadViewPriceColorListAdapter extends RecyclerView.Adapter<PadViewPriceColorListAdapter.ViewHolder>{
    private Context context;
    /**
     * This list is never null. setDatas replaces its contents, not the reference.
     */
    private List<PadViewPriceData.ProductColorData> datas = new ArrayList<>();
    private OnItemClickCallback mCallback;


    static class ViewHolder extends RecyclerView.ViewHolder {
        ColorCircleBtn circleBtn;
        TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            circleBtn = itemView.findViewById(R.id.circle_btn);
            nameTv = itemView.findViewById(R.id.color_name_tv);
        }
    }

    public PadViewPriceColorListAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<PadViewPriceData.ProductColorData> datas) {
        // A null list is ignored and the previous rows stay on screen.
        if (datas == null) {
            return;
        }
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        if (datas == null || datas.size() == 0) {
            return;
        }

        // An out-of-range index is ignored and the previous selection stays. With 3 colors, only 0
        // to 2 are accepted.
        if (index < 0 || index > datas.size() - 1) {
            return;
        }

        // Exactly one item ends up selected, and every other flag is cleared.
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).selected = (i == index);
        }

        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public PadViewPriceColorListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.pad_view_price_color_list_item, parent, false);
        return new PadViewPriceColorListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.nameTv.setText(datas.get(position).name);
        holder.circleBtn.selected = datas.get(position).selected;

        // A missing color string falls back to black. A malformed one makes Color.parseColor throw
        // IllegalArgumentException.
        holder.circleBtn.innerCircleColor = Color.parseColor(datas.get(position).iconColor == null ?
                "#000000" : datas.get(position).iconColor);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        this.mCallback = callback;
    }

    public interface OnItemClickCallback {
        void onItemClick(int position);
    }
}
