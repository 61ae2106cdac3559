/*
 * Binds rows of two text cells, left and right, each row built from one list of strings.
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

public class NewPadCompareParmChildAdapter extends RecyclerView.Adapter<NewPadCompareParmChildAdapter.ViewHolder> {

    private Context context;
    /**
     * Each inner list needs at least two strings; fewer throws IndexOutOfBoundsException when
     * bound.
     */
    private List<List<String>> datas = new ArrayList<>();

    public NewPadCompareParmChildAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and keeps the current rows.
     */
    public void setDatas(List<List<String>> datas) {
        if (datas == null) {
            return;
        }
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NewPadCompareParmChildAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same layout as parameter values in NewPadCompareParmAdapter and expects left
        // and right text views in it.
        View view = LayoutInflater.from(context).inflate(R.layout.new_pad_compare_parm_content, parent, false);
        return new NewPadCompareParmChildAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewPadCompareParmChildAdapter.ViewHolder holder, final int position) {
       // Index 0 fills the left cell and index 1 the right; any further strings are not shown.
       holder.leftTv.setText(datas.get(position).get(0));
       holder.rightTv.setText(datas.get(position).get(1));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView leftTv;
        TextView rightTv;

        ViewHolder(View itemView) {
            super(itemView);
            leftTv = (TextView) itemView.findViewById(R.id.parm_item_left_tv);
            rightTv = (TextView) itemView.findViewById(R.id.parm_item_right_tv);
        }
    }
}
