/*
 * Binds a list of MiotDevice entries to rows that show each name, with a check icon on the row
 * whose did matches the current one. Row taps are passed by position to the listener set through
 * setOnDeviceClickListener. updateDid and updateData change the state and redraw every row.
 */
package com.xiaomi.mihomemanager.ui.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.miot.MiotDevice;

import java.util.List;

public class MiotItemAdapter extends RecyclerView.Adapter<MiotItemAdapter.ViewHolder> {

    private List<MiotDevice> mDeviceList;
    private OnDeviceItemClickListener mListener;
    /**
     * Compared with TextUtils.equals, so a null device did matches a null current did.
     */
    private String mDid = "";

    public MiotItemAdapter(List<MiotDevice> deviceList, String curDid) {
        mDeviceList = deviceList;
        mDid = curDid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_mj_devices, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        MiotDevice device = mDeviceList.get(position);
        holder.mNameTv.setText(device.name);

        if (TextUtils.equals(device.did, mDid)) {
            holder.mCheckedImgView.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckedImgView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener((view) -> {
            // The listener has no null check and must be set before any row can be tapped.
            mListener.onDeviceItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    public void updateDid(String did) {
        mDid = did;
        // Redraws every row, because both the row that loses the check mark and the row that gains
        // it must change.
        this.notifyDataSetChanged();
    }

    public void updateData(List<MiotDevice> newList) {
        // A null list is ignored, keeping the current rows.
        if (newList != null) {
            // Clears and refills the list given to the constructor, so the caller's list is
            // changed too.
            mDeviceList.clear();
            mDeviceList.addAll(newList);
            this.notifyDataSetChanged();
        }
    }

    public void setOnDeviceClickListener(OnDeviceItemClickListener listener) {
        mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameTv;
        public final ImageView mCheckedImgView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameTv = (TextView) view.findViewById(R.id.mj_device_name);
            mCheckedImgView = (ImageView) view.findViewById(R.id.selected_mj_device_icon);
        }
    }

    public interface OnDeviceItemClickListener {
        void onDeviceItemClick(int position);
    }
}
