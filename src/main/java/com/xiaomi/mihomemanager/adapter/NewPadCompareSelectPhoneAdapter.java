/*
 * Builds a list of product names as centred text views created in code, marking the selected
 * product by product_id. A tap reports only the product_id to the callback, and the selection
 * changes only when the caller calls setSelectedId.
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

import com.xiaomi.mihomemanager.model.model3.NewPadCompareData;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.widget.milan.MiLanProMediumTextView;

import java.util.ArrayList;
import java.util.List;

public class NewPadCompareSelectPhoneAdapter extends RecyclerView.Adapter<NewPadCompareSelectPhoneAdapter.ViewHolder> {

    private Context context;
    private List<NewPadCompareData.ProductData> datas = new ArrayList<>();
    private OnItemClickCallback mCallback;

    public NewPadCompareSelectPhoneAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored; otherwise the rows are replaced and selectedId marks the selection
     * before refreshing.
     */
    public void setDatas(List<NewPadCompareData.ProductData> datas, int selectedId) {
        if (datas == null) {
            return;
        }
        this.datas.clear();
        this.datas.addAll(datas);
        setSelectedId(selectedId);
    }

    /**
     * Flags every item whose product_id equals selectedId, so duplicate ids are all flagged and an
     * unknown id leaves none selected.
     */
    public void setSelectedId(int selectedId) {
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).selected = datas.get(i).product_id == selectedId;
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public NewPadCompareSelectPhoneAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MiLanProMediumTextView tv = new MiLanProMediumTextView(parent.getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Fixed size of 268 by 67 dp, converted to pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(268), DensityUtil.dip2px(67));
        tv.setLayoutParams(lp);
        return new NewPadCompareSelectPhoneAdapter.ViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull NewPadCompareSelectPhoneAdapter.ViewHolder holder, final int position) {
        NewPadCompareData.ProductData data = datas.get(position);
        // The listener captures this bind's item, so it reports that item's id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onItemClick(data.product_id);
                }
            }
        });
        TextView tv = (TextView) holder.itemView;
        // The selected item is drawn in #55000000, which is black at alpha 0x55 (85 of 255, about
        // a third opaque); the others are plain black.
        tv.setTextColor(data.selected ? Color.parseColor("#55000000") : Color.BLACK);
        tv.setText(data.product_name);
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickCallback(OnItemClickCallback listener) {
        this.mCallback = listener;
    }

    public interface OnItemClickCallback {
        /**
         * Receives the product_id of the tapped item.
         */
        void onItemClick(int productId);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
