/*
 * Lists parameter value pairs one row at a time, with the first string in the left text view and
 * the second in the right. NewPhoneCompareAdapter builds these pairs from the split values of both
 * phones and pads the shorter side with empty strings. setDatas copies the pairs into the
 * adapter's own list and redraws; null is ignored, and an empty list clears the rows.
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

import java.util.ArrayList;
import java.util.List;

public class NewPhoneCompareParmChildAdapter extends RecyclerView.Adapter<NewPhoneCompareParmChildAdapter.ViewHolder> {

    private Context context;
    private List<List<String>> datas = new ArrayList<>();

    public NewPhoneCompareParmChildAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<List<String>> datas) {
        if (datas == null) return;
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NewPhoneCompareParmChildAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.new_compare_parm_child_item, parent, false);
        return new NewPhoneCompareParmChildAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewPhoneCompareParmChildAdapter.ViewHolder holder, int position) {
        // Each inner list needs at least two entries. Only indexes 0 and 1 are read, and any
        // further entries are ignored.
        holder.leftTv.setText(datas.get(position).get(0));
        holder.rightTv.setText(datas.get(position).get(1));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView leftTv, rightTv;

        ViewHolder(View view) {
            super(view);
            leftTv = view.findViewById(R.id.parm_item_left_tv);
            rightTv = view.findViewById(R.id.parm_item_right_tv);
        }
    }

}
