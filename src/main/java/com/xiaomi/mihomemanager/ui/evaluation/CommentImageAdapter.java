/*
 * Shows comment image URLs as square thumbnails in a RecyclerView, three across. setDatas replaces
 * the contents and the spacing used for sizing, and onCreateViewHolder sizes each cell from the
 * parent's measured width. A tap on an image hands its position, the whole URL list and the cell
 * view to the registered callback.
 */
package com.xiaomi.mihomemanager.ui.evaluation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;

import java.util.ArrayList;
import java.util.List;

public class CommentImageAdapter extends RecyclerView.Adapter<CommentImageAdapter.ViewHolder> {

    private List<String> datas = new ArrayList<>();
    private Context context;
    private OnItemClickCallback mCallback;
    private int space;

    public CommentImageAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<String> images, int space) {
        // A null list leaves the current images and spacing unchanged.
        if (images == null) return;
        this.space = space;
        datas.clear();
        datas.addAll(images);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.comment_image, parent, false);
        // Leaves two gaps of space between three cells. For a parent 1000px wide with space 20,
        // side is (1000 - 40) / 3 = 320, rounded down by integer division. The parent must already
        // be measured, since a width of 0 gives a side of zero or less.
        int side = (parent.getMeasuredWidth() - space * 2) / 3;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.height = side;
        params.width = side;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.img.setImageURI(datas.get(position));
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // datas is the adapter's own ArrayList, which EvaluateActivity relies on when
                    // it casts this list to ArrayList.
                    mCallback.onItemClick(position, datas, holder.itemView);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup itemView;
        SimpleDraweeView img;

        ViewHolder(View view) {
            super(view);
            itemView = (ViewGroup) view;
            img = view.findViewById(R.id.image_iv);
        }
    }

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        mCallback = callback;
    }

    public interface OnItemClickCallback {
        void onItemClick(int position, List<String> images, View view);
    }
}
