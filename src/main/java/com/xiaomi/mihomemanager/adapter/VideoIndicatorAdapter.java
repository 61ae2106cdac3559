/*
 * Drives a strip of category titles in which one item is highlighted as the centre. The adapter
 * adds one blank spacer row before the DataItem list and one after it, so adapter position p maps
 * to mVideos index p - 1. The item at centerPos is drawn larger, in the highlight colour, and is
 * not clickable. Every other title reports its position through the click listener. Widths come
 * from the constructor or setViewWidth and are read only when rows bind.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataItem;

import java.util.List;

public class VideoIndicatorAdapter extends RecyclerView.Adapter<VideoIndicatorAdapter.ViewHolder> {
    /**
     * Type 0 marks the two spacer ends. Type 1 covers every title row, the centre one included.
     */
    private static final int HEADER_FOOTER_TYPE = 0, CENTER_NORMAL_TYPE = 1;

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_category)
        TextView mCategoryTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private Context mContext;
    private List<DataItem> mVideos;
    private int mParentViewWidth;
    private int mItemViewWidth;
    /**
     * Adapter position of the highlighted title. It starts at 1, the first title, because position
     * 0 is the leading spacer. setCenterPos issues no notify, so the caller must refresh rows
     * before the new highlight shows.
     */
    private int centerPos = 1;

    public VideoIndicatorAdapter(Context context, List<DataItem> videos, int parentViewWidth, int itemViewWidth) {
        mContext = context;
        mVideos = videos;
        this.mParentViewWidth = parentViewWidth;
        this.mItemViewWidth = itemViewWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (getItemViewType(position) == HEADER_FOOTER_TYPE) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Spacer width is half the parent minus half an item, so a spacer plus half an item
            // reaches the parent's middle. For example, a parent of 1000 and an item of 200 give
            // 500 - 100 = 400.
            lp.width = mParentViewWidth / 2 - mItemViewWidth / 2;
            holder.itemView.setLayoutParams(lp);
            holder.mCategoryTv.setText("");
        }else if (position == centerPos) {//中间项处理
            // The cast relies on the row's LayoutParams being MarginLayoutParams, which
            // RecyclerView.LayoutParams extends.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
            lp.width = mItemViewWidth;
            holder.itemView.setLayoutParams(lp);
            // Subtracting 1 skips the leading spacer, so position 1 shows mVideos[0].
            holder.mCategoryTv.setText(mVideos.get(position - 1).title);
            holder.mCategoryTv.setTextColor(Color.parseColor("#3fffd4"));
            holder.mCategoryTv.setTextSize(14);
            // The centre title is shown at 14sp in the highlight colour and set not clickable.
            // Other titles use 12sp white.
            holder.itemView.setClickable(false);
        }else {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
            lp.width = mItemViewWidth;
            holder.itemView.setLayoutParams(lp);
            holder.mCategoryTv.setText(mVideos.get(position - 1).title);
            holder.mCategoryTv.setTextColor(Color.parseColor("#ffffff"));
            holder.mCategoryTv.setTextSize(12);
            holder.itemView.setClickable(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the adapter position captured at bind time, spacer counted, so it is
                    // one more than the mVideos index. The listener must be set before any click
                    // reaches this line.
                    onCategoryItemClickListener.onCategoryItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds two rows for the spacers. A null list gives no rows at all, while an empty list
        // still gives the two spacers.
        return mVideos != null ? mVideos.size() + 2 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The first and last adapter positions are always the spacers.
        if (position == 0 || position == getItemCount() - 1) {
            return HEADER_FOOTER_TYPE;
        } else {
            return CENTER_NORMAL_TYPE;
        }
    }

    public void setCenterPos(int pos) {
        centerPos = pos;
    }

    public void setViewWidth(int parentWidth, int itemViewWidth) {
        // New widths apply only to rows bound after this call, because no notify is issued here.
        this.mParentViewWidth = parentWidth;
        this.mItemViewWidth = itemViewWidth;
    }

    private OnCategoryItemClickListener onCategoryItemClickListener;

    public void setOnCategoryItemClickListener(OnCategoryItemClickListener onCategoryItemClickListener) {
        this.onCategoryItemClickListener = onCategoryItemClickListener;
    }

    public interface OnCategoryItemClickListener {
        void onCategoryItemClick(int position);
    }
}
