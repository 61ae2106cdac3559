/*
 * Lists phone products as centered text rows built in code, one row per ProductListData. The
 * selection is kept as the selected flag on each product. setSelectedId marks every product whose
 * product_id equals the given id, and setDatas applies it right after replacing the list. A tap
 * reports the product's id and name through OnItemClickCallback, and the adapter does not change
 * the selection itself.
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

public class NewPhoneCompareSelectPhoneAdapter extends RecyclerView.Adapter<NewPhoneCompareSelectPhoneAdapter.ViewHolder> {

    private Context context;
    private List<NewPhoneCompareData.ProductListData> datas = new ArrayList<>();

    public NewPhoneCompareSelectPhoneAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<NewPhoneCompareData.ProductListData> datas, int selectID) {
        if (datas == null) return;
        this.datas.clear();
        this.datas.addAll(datas);
        setSelectedId(selectID);
    }

    /**
     * Any number of products can match: none if the id is absent, and more than one if ids repeat.
     * Each call clears the flag on every non-matching product.
     */
    public void setSelectedId(int selectID) {
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).selected = datas.get(i).product_id == selectID;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MiLanProMediumTextView tv = new MiLanProMediumTextView(parent.getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        // The row width is taken from the parent's current width, which is 0 if the parent has not
        // been laid out yet. The height is fixed at 52dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(parent.getWidth(), DensityUtil.dip2px(52f));
        tv.setLayoutParams(layoutParams);
        return new ViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewPhoneCompareData.ProductListData data = datas.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Although the callback's first parameter is named pos, it receives the
                    // product id, not the row position.
                    mCallback.onItemClick(data.product_id, data.product_name);
                }
            }
        });
        TextView tv = (TextView) holder.itemView;
        // The selected product is drawn in translucent black and the others in solid black.
        tv.setTextColor(data.selected ? Color.parseColor("#55000000") : Color.BLACK);
        tv.setText(data.product_name);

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
        void onItemClick(int pos, String name);
    }

    private OnItemClickCallback mCallback;

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        mCallback = callback;
    }
}
