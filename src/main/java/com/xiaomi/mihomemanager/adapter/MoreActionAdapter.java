/*
 * Binds a list of page models to clickable image cards in a RecyclerView. Each card is inflated
 * from one layout and its image is handed the screen width minus side margins. Clicks go to the
 * listener set through setOnActionItemClickListener, which is read when a click happens, so it may
 * be set or replaced after items are bound.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FrescoUtil;

import java.util.ArrayList;

public class MoreActionAdapter extends RecyclerView.Adapter<MoreActionAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<PageModel> mDataList;
    private OnActionItemClickListener mListener;

    public MoreActionAdapter(Context context, ArrayList<PageModel> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.more_action_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // position is bounded by getItemCount, so it always indexes inside mDataList.
        final PageModel model = mDataList.get(position);

        // An empty page1Image skips the image call, but the click listener is still attached
        // below.
        if (!TextUtils.isEmpty(model.page1Image)) {
            FrescoUtil.setSimpleDraweeViewHeight(holder.mItemIv, holder.itemView, model.page1Image, getViewWidth());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so clicks before
                // setOnActionItemClickListener is called do nothing.
                if (mListener == null) {
                    return;
                }
                mListener.onActionItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never asked to read from it.
        return mDataList != null ? mDataList.size() : 0;
    }

    private int getViewWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Subtracts a 10 dp margin on each side; on a 1080 px wide screen where dip2px(10f)
        // returns 30, the width is 1080 - 60 = 1020.
        return screenWidth - DensityUtil.dip2px(10f) * 2;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mItemIv;

        public ViewHolder(View itemView) {
            super(itemView);

            mItemIv = itemView.findViewById(R.id.iv_item);
        }
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    public interface OnActionItemClickListener {
        void onActionItemClick(PageModel model);
    }
}
