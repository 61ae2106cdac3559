/*
 * Shows a RecyclerView list of SmartProductItem descriptions and marks one of them with a check
 * icon. The checked row is the one whose desc equals mDefaultDesc, and mPosition remembers its
 * index. A click first reports the position to the listener, then moves the check mark: the old
 * row is hidden directly if it is laid out, or rebound otherwise, and the clicked row is shown.
 * setOnDeviceClickListener must be called before any row is clicked, since the click handler calls
 * the listener unconditionally.
 */
package com.xiaomi.mihomemanager.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.SettingInfo;

import java.util.List;

public class SwitchContentAdapter extends RecyclerView.Adapter<SwitchContentAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; updateData clears and refills it in place.
     */
    private List<SettingInfo.SmartProductItem> mContentList;
    /**
     * Used to reach laid-out rows directly, so the check mark can change without rebinding.
     */
    private RecyclerView mRecyclerView;
    private OnContentItemClickListener mListener;
    /**
     * Description of the checked item; a click changes it, so a later rebind follows the user's
     * choice.
     */
    private String mDefaultDesc = "";
    /**
     * Adapter position of the checked row, or -1 when no bound row has matched mDefaultDesc yet.
     */
    private int mPosition = -1;

    public SwitchContentAdapter(List<SettingInfo.SmartProductItem> contentList, RecyclerView mj_device_recyler_view,
                                String defaultDesc) {
        mContentList = contentList;
        mRecyclerView = mj_device_recyler_view;
        mDefaultDesc = defaultDesc;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.fragment_mj_devices, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final SettingInfo.SmartProductItem contentItem = mContentList.get(position);
        holder.mNameTv.setText(contentItem.desc);
        // Comparison by text: if several items share the default desc, each shows the check and
        // mPosition ends at the last one bound.
        if (TextUtils.equals(contentItem.desc, mDefaultDesc)) {
            holder.mCheckedImgView.setVisibility(View.VISIBLE);
            mPosition = position;
        } else {
            holder.mCheckedImgView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(view -> {
            // The listener hears of every click, including one on the already checked row.
            mListener.onContentItemClick(position);
            if (!TextUtils.equals(contentItem.desc, mDefaultDesc)) {
                ViewHolder defaultViewHolder =
                    (ViewHolder) mRecyclerView.findViewHolderForLayoutPosition(mPosition);
                if (defaultViewHolder != null) {
                    defaultViewHolder.mCheckedImgView.setVisibility(View.GONE);
                } else {
                    // The old row is not laid out, so it is rebound instead. The rebind runs after
                    // mDefaultDesc is updated below, so it draws the row unchecked.
                    notifyItemChanged(mPosition);
                }
                mDefaultDesc = contentItem.desc;
                // Example: with row 2 checked and row 5 clicked, row 2's icon is hidden,
                // mDefaultDesc becomes row 5's desc, and mPosition becomes 5.
                mPosition = position;
                ViewHolder checkedViewHolder =
                    (ViewHolder) mRecyclerView.findViewHolderForLayoutPosition(mPosition);
                checkedViewHolder.mCheckedImgView.setVisibility(View.VISIBLE);
            } else if (mPosition == -1){
                ViewHolder checkedViewHolder =
                    (ViewHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
                mPosition = position;
                checkedViewHolder.mCheckedImgView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContentList.size();
    }

    /**
     * A null list is ignored and keeps the current contents; mPosition is not reset and is set
     * again when matching rows rebind.
     */
    public void updateData(List<SettingInfo.SmartProductItem> dataList) {
        if (dataList != null) {
            mContentList.clear();
            mContentList.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameTv;
        public final ImageView mCheckedImgView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameTv = view.findViewById(R.id.mj_device_name);
            mCheckedImgView = view.findViewById(R.id.selected_mj_device_icon);
        }
    }

    public void setOnDeviceClickListener(OnContentItemClickListener listener) {
        mListener = listener;
    }

    public interface OnContentItemClickListener {
        void onContentItemClick(int position);
    }
}
