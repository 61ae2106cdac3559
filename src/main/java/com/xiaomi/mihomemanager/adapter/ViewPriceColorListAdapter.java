/*
 * Shows product colours as a row of named colour circles and keeps a single selection in the
 * ProductColorData items themselves. setDatas copies the entries into the adapter's own list.
 * setSelectedIndex rewrites every item's selected flag. Binding pushes the name, the flag and the
 * colour into each ColorCircleBtn. Taps only report a position to the callback, and the owner
 * decides whether to call setSelectedIndex.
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
import com.xiaomi.mihomemanager.model.ViewPriceData;
import com.xiaomi.mihomemanager.widget.ColorCircleBtn;

import java.util.ArrayList;
import java.util.List;

public class ViewPriceColorListAdapter extends RecyclerView.Adapter<ViewPriceColorListAdapter.ViewHolder> {
    private Context context;
    private List<ViewPriceData.ProductColorData> datas = new ArrayList<>();
    private OnItemClickCallback mCallback;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        ColorCircleBtn circleBtn;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.color_name_tv);
            circleBtn = itemView.findViewById(R.id.circle_btn);
        }
    }

    public ViewPriceColorListAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<ViewPriceData.ProductColorData> list) {
        // A null list keeps the current entries. Only the list is copied, so selected flags are
        // later written onto the caller's own ProductColorData objects.
        if (list == null) return;
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        // Empty data or an out-of-range index returns without changes. For example, index 3 on a
        // 3-item list is ignored.
        if (datas == null || datas.size() == 0 || selectedIndex < 0 || selectedIndex > datas.size() - 1) return;

        for (int i = 0; i < datas.size(); i++) {
            // Exactly one item ends up selected and all others are cleared.
            datas.get(i).selected = (i == selectedIndex) ? true : false;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.new_compare_color, viewGroup, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        viewHolder.nameTv.setText(datas.get(position).name);
        viewHolder.circleBtn.selected = datas.get(position).selected;
        // A missing colour falls back to black. A string Color.parseColor cannot read throws
        // IllegalArgumentException.
        viewHolder.circleBtn.innerCircleColor = Color.parseColor((datas.get(position).iconColor == null) ? "#000000" : datas.get(position).iconColor);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Passes the position captured at bind time. With no callback set, taps do
                    // nothing.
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
        mCallback = callback;
    }

    public interface OnItemClickCallback {
        void onItemClick(int position);
    }
}
