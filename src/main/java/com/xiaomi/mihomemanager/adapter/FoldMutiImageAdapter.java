/*
 * Binds a list of DataItem entries to FoldMutilImageView rows that fill their parent. Each row
 * gets its item's source plus a flag that is true only for the first row, and only when the
 * adapter was built with showShoulderKey. Taps are forwarded to an optional OnItemClickCallback
 * with the position, item and view.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.widget.FoldMutilImageView;

import java.util.ArrayList;
import java.util.List;

public class FoldMutiImageAdapter extends RecyclerView.Adapter<FoldMutiImageAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list itself, so the adapter reads that list
     * directly and changes to it appear only after a notify call.
     */
    private List<DataItem> data = new ArrayList<>();
    private Context context;
    private OnItemClickCallback mCallback;
    /**
     * Fixed at construction; there is no setter.
     */
    private boolean showShoulderKey;

    public FoldMutiImageAdapter(Context context, List<DataItem> data, boolean showShoulderKey) {
        this.context = context;
        this.data = data;
        this.showShoulderKey = showShoulderKey;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FoldMutilImageView view = new FoldMutilImageView(context);
        // MATCH_PARENT in both directions makes each row as large as the RecyclerView.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setOnItemClickCallback has been called.
                if (mCallback != null) {
                    mCallback.onItemClick(position, data.get(position), holder.imgView);
                }
            }
        });
        // With showShoulderKey true, position 0 gets true and positions 1, 2 and so on get false;
        // with it false, every row gets false.
        holder.imgView.setData(showShoulderKey && position == 0, data.get(position).source);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private FoldMutilImageView imgView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgView = (FoldMutilImageView) itemView;
        }
    }

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        this.mCallback = callback;
    }

    public interface OnItemClickCallback {
        void onItemClick(int position, DataItem dataItem, View imgView);
    }
}
