/*
 * Shows a list of DataItem entries in a RecyclerView, one FoldMenuView per row built in code, with
 * each row given its item's source through setUrl. setDatas copies the given list into the
 * adapter's own list and redraws every row. An optional callback set through
 * setOnItemClickCallback receives the position, item and row view when a row is tapped.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.widget.FoldMenuView;

import java.util.ArrayList;
import java.util.List;

public class FoldImageAdapter extends RecyclerView.Adapter<FoldImageAdapter.ViewHolder> {

    /**
     * Owned by the adapter; setDatas copies into it, so later changes to the caller's list do not
     * change what is shown.
     */
    private List<DataItem> datas = new ArrayList<>();
    private Context context;
    private OnItemClickCallback mCallback;

    public FoldImageAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<DataItem> datas) {
        // A null list leaves the current rows in place rather than clearing them.
        if (datas == null) return;
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FoldImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No layout is inflated and the parent is not used; the row view is created directly from
        // the stored context.
        FoldMenuView foldMenuView = new FoldMenuView(context);
        return new FoldImageAdapter.ViewHolder(foldMenuView);
    }

    @Override
    public void onBindViewHolder(@NonNull FoldImageAdapter.ViewHolder holder, int position) {
        holder.itemView.setUrl(datas.get(position).source);
        // A new listener is set on every bind, replacing the one left from the view's previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a callback has been registered.
                if (mCallback != null) {
                    mCallback.onItemClick(position, datas.get(position), holder.itemView);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        FoldMenuView itemView;

        ViewHolder(View view) {
            super(view);
            // The cast holds because onCreateViewHolder only ever creates FoldMenuView rows.
            this.itemView = (FoldMenuView) view;
        }
    }

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        this.mCallback = callback;
    }

    public interface OnItemClickCallback {
        void onItemClick(int pos, DataItem data, View itemView);
    }
}
