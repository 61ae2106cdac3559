/*
 * Shows one side's colours as circle buttons and keeps which colour is selected as a flag on each
 * colour object. Taps send the position, name and picture URI to the callback, which must call
 * setSelectedIndex for the highlight to move.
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
import com.xiaomi.mihomemanager.model.model3.NewPadCompareData;
import com.xiaomi.mihomemanager.widget.ColorCircleBtn;

import java.util.ArrayList;
import java.util.List;

/**
 * 平板对比机型的颜色选择列表
 */
public class NewPadCompareColorAdapter extends RecyclerView.Adapter<NewPadCompareColorAdapter.ViewHolder> {
    private Context context;
    /**
     * Holds the caller's colour objects by reference, so the selected flags written here are
     * visible to the caller.
     */
    private List<NewPadCompareData.PhoneColorData> datas = new ArrayList<>();
    private OnItemClickCallback mCallback;

    public NewPadCompareColorAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and keeps the current rows; an empty list clears them.
     */
    public void setDatas(List<NewPadCompareData.PhoneColorData> datas) {
        if (datas == null) {
            return;
        }
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Out-of-range indexes are ignored, so index 3 on three colours leaves the selection as it
     * was; otherwise exactly one colour is flagged.
     */
    public void setSelectedIndex(int index) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        if (index < 0 || index > datas.size() - 1) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            if (i == index) {
                datas.get(i).selected = true;
            } else {
                datas.get(i).selected = false;
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NewPadCompareColorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pad_view_price_color_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewPadCompareColorAdapter.ViewHolder holder, final int position) {
        holder.circleBtn.selected = datas.get(position).selected;

        // A missing colour falls back to black; a malformed colour string makes Color.parseColor
        // throw IllegalArgumentException.
        holder.circleBtn.innerCircleColor = Color.parseColor(datas.get(position).iconColor == null ? "#000000" : datas.get(position).iconColor);
        // The listener captures the position of this bind, and notifyDataSetChanged in both
        // setters rebinds rows so it stays current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onItemClick(position, datas.get(position).name, datas.get(position).bodyUri);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickCallback(OnItemClickCallback listener) {
        this.mCallback = listener;
    }

    public interface OnItemClickCallback {
        void onItemClick(int position, String name, String bodyUri);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ColorCircleBtn circleBtn;

        ViewHolder(View itemView) {
            super(itemView);
            circleBtn = itemView.findViewById(R.id.circle_btn);
            TextView nameTv = itemView.findViewById(R.id.color_name_tv);
            // Only the circle is shown in this list, so the name label is hidden.
            nameTv.setVisibility(View.GONE);
        }
    }
}
