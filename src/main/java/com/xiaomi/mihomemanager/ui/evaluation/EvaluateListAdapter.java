/*
 * Binds a list of CommentData items to rows of item_evaluate, one row per comment. Each row shows
 * the time, avatar URI, text and user name, a praise count only when up_num is positive, and a
 * 3-column grid of comment images. The grid is fed by a CommentImageAdapter that belongs to that
 * row. updateData either replaces or appends the internal list and redraws. The image click
 * callback reaches a row's adapter only when the row is first inflated, so setOnItemClickCallback
 * must run before the list first draws its rows.
 */
package com.xiaomi.mihomemanager.ui.evaluation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.CommentData;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.widget.GridRecyclerView;
import com.xiaomi.mihomemanager.widget.GridSpacingItemDecoration;

import java.util.ArrayList;

public class EvaluateListAdapter extends BaseAdapter {
    protected LayoutInflater mInflater;
    /**
     * Owned by the adapter; updateData copies element references into it, so later changes to the
     * caller's list are not seen until the next updateData.
     */
    private ArrayList<CommentData> dataList = new ArrayList<>();
    private CommentImageAdapter.OnItemClickCallback mCallback;

    private int space;


    public EvaluateListAdapter(Context context, ArrayList<CommentData> data) {
        super();
        mInflater = LayoutInflater.from(context);
        // Computed once and used both as the grid decoration spacing and as the spacing handed to
        // each row's image adapter.
        this.space = DensityUtil.dip2px(6.67f);
        updateData(data, false);
    }

    /**
     * b false replaces the contents and b true appends them; for example, 10 items plus
     * updateData(five items, true) gives 15. A null list changes nothing and triggers no redraw.
     */
    public void updateData(ArrayList<CommentData> data, boolean b) {
        if (data != null) {
            if (!b) {
                dataList.clear();
            }
            dataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, not tied to any CommentData, so they shift when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder, its image adapter, the layout manager and the spacing decoration are built
        // only for a new row; adding the decoration on reuse would stack another spacing each
        // time.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_evaluate, null);
            holder = new ViewHolder();
            holder.headIv = convertView.findViewById(R.id.headIv);
            holder.tv = convertView.findViewById(R.id.timeTv);
            holder.contentTv = convertView.findViewById(R.id.contentTv);
            holder.userNameTv = convertView.findViewById(R.id.userNameTv);
            holder.praiseTv = convertView.findViewById(R.id.praiseTv);
            holder.adapter = new CommentImageAdapter(mInflater.getContext());
            holder.adapter.setOnItemClickCallback(mCallback);
            GridLayoutManager manager = new GridLayoutManager(mInflater.getContext(), 3);
            holder.recyclerView = convertView.findViewById(R.id.comment_iv);
            holder.recyclerView.setLayoutManager(manager);
            holder.recyclerView.setAdapter(holder.adapter);
            holder.recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, space, false));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rebound on each call because recycled rows still hold the previous item's
        // values.
        holder.tv.setText(dataList.get(position).add_time);
        holder.headIv.setImageURI(dataList.get(position).user_avatar);
        holder.contentTv.setText(dataList.get(position).comment_content);
        holder.userNameTv.setText(dataList.get(position).user_name);
        holder.adapter.setDatas(dataList.get(position).comment_images,space);
        if(dataList.get(position).up_num > 0){
            holder.praiseTv.setVisibility(View.VISIBLE);
            holder.praiseTv.setText(String.valueOf(dataList.get(position).up_num));
        }else{
            holder.praiseTv.setVisibility(View.GONE);
        }
        // comment_images is dereferenced here and in setDatas, so it must be non-null; an empty
        // list hides the image grid.
        holder.recyclerView.setVisibility(dataList.get(position).comment_images.size()>0 ?View.VISIBLE: View.GONE);
        return convertView;
    }

    public void setOnItemClickCallback(CommentImageAdapter.OnItemClickCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Cached in the row's tag so reused rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView tv;
        SimpleDraweeView headIv;
        TextView contentTv;
        TextView userNameTv;
        TextView praiseTv;
        GridRecyclerView recyclerView;
        CommentImageAdapter adapter;
    }
}
