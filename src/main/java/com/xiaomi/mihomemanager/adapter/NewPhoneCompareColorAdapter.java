/*
 * Shows a row of color swatches for one phone, each a ColorCircleBtn whose inner color comes from
 * the item's color string and whose selected state comes from the item's flag. The selection lives
 * in the PhoneColorData objects themselves, and setSelectedIndex rewrites the flag on every item
 * and then redraws. A tap only reports the position, name and icon through OnItemClickCallback;
 * the adapter does not move the selection itself, so the owner must call setSelectedIndex.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.NewPhoneCompareData;
import com.xiaomi.mihomemanager.widget.ColorCircleBtn;

import java.util.ArrayList;
import java.util.List;

public class NewPhoneCompareColorAdapter extends RecyclerView.Adapter<NewPhoneCompareColorAdapter.ViewHolder> {

    private Context context;
    private List<NewPhoneCompareData.PhoneColorData> datas = new ArrayList<>();

    public NewPhoneCompareColorAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list leaves the current items untouched. Otherwise the elements are copied into the
     * adapter's own list, and these are the same objects the caller holds.
     */
    public void setDatas(List<NewPhoneCompareData.PhoneColorData> datas) {
        if (datas == null) return;
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions, including any position on an empty list, are ignored and leave the
     * current selection as it is. Otherwise exactly one item ends up selected.
     */
    public void setSelectedIndex(int position) {
        if (datas == null || datas.size() == 0 || position < 0 || position > datas.size() - 1)
            return;
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).selected = i == position;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.new_compare_color, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.circleBtn.selected = datas.get(position).selected;
        String color = datas.get(position).color;
        if (color != null) {
            color = color.trim();
            // Pure white is replaced by a near-white so the circle stays visible
            if (color.equalsIgnoreCase("#ffffff")) {
                color = "#FAFAFA";
            }
        } else {
            // A missing color draws as black.
            color = "#000000";
        }
        try {
            // If the string cannot be parsed, the error is logged and innerCircleColor is left as
            // it was.
            holder.circleBtn.innerCircleColor = Color.parseColor(color);
        } catch (Exception e) {
            Log.e("NewPhoneCompareColorAdapter", e.toString());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onItemClick(position, datas.get(position).name, datas.get(position).icon);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ColorCircleBtn circleBtn;

        ViewHolder(View view) {
            super(view);
            // The swatch layout also contains a name label, which is hidden here so that only the
            // circle shows.
            view.findViewById(R.id.color_name_tv).setVisibility(View.GONE);
            circleBtn = view.findViewById(R.id.circle_btn);
        }
    }

    public interface OnItemClickCallback {
        void onItemClick(int pos, String name, String icon);
    }

    private OnItemClickCallback mCallback;

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        mCallback = callback;
    }

}
