/*
 * Lists product categories as text rows built in code, with a highlight on one position. Unlike
 * the phone list, the selection is an index held by the adapter, starting at 0. setSelectedIndex
 * only stores that index and redraws, so any value is accepted, and one outside the list
 * highlights no row. A tap reports the row position through OnItemClickCallback and leaves the
 * highlight to the owner.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.model.model3.NewPhoneCompareData;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.widget.milan.MiLanProMediumTextView;

import java.util.ArrayList;
import java.util.List;

public class NewPhoneCompareSelectTypeAdapter extends RecyclerView.Adapter<NewPhoneCompareSelectTypeAdapter.ViewHolder> {

    private Context context;
    private List<NewPhoneCompareData.ProductTypeData> datas = new ArrayList<>();
    private int selectedIndex;

    public NewPhoneCompareSelectTypeAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<NewPhoneCompareData.ProductTypeData> datas) {
        if (datas == null) return;
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MiLanProMediumTextView tv = new MiLanProMediumTextView(parent.getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        // The left padding becomes 27dp and the other sides are kept. Together with start text
        // alignment, this lines the names up a fixed distance from the left edge.
        tv.setPadding(DensityUtil.dip2px(27f), tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
        tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(parent.getWidth(), DensityUtil.dip2px(52f));
        tv.setLayoutParams(layoutParams);
        return new ViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TextView tv = (TextView) holder.itemView;
        // The selected row gets orange text on white; every other row gets black text on the
        // unselected background.
        if (position == selectedIndex) {
            tv.setTextColor(Color.rgb(255, 105, 0));
            tv.setBackgroundColor(Color.WHITE);
        } else {
            tv.setTextColor(Color.rgb(0, 0, 0));
            tv.setBackgroundColor(0xF7F7F7);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // position is captured when the row is bound, so the callback reports the
                    // index the row had at its last bind.
                    mCallback.onItemClick(position);
                }
            }
        });
        tv.setText(datas.get(position).categoryName);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View view) {
            super(view);
        }
    }

    public interface OnItemClickCallback {
        void onItemClick(int pos);
    }

    private OnItemClickCallback mCallback;

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        mCallback = callback;
    }
}
