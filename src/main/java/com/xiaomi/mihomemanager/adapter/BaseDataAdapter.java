/*
 * Turns a List<T> into views for an AdapterView: updateData replaces the list whole, everything
 * else reads it by position, and each item's id is simply its position.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T: a subclass makes an item's view in newView and fills it in
 * bindView; recycled views are only bound again.
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * Starts empty, not null; updateData may still set null, which getCount treats as an empty
     * list.
     */
    private List<T> mData = new ArrayList<>();

    public BaseDataAdapter(Context context) {
        mContext = context;
    }

    public abstract View newView(Context context, T data, ViewGroup parent);

    public abstract void bindView(View view, int position, T data);

    /**
     * Shows the given list, which the adapter keeps as it is (not a copy).
     */
    public void updateData(ArrayList<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it need notifyDataSetChanged before they
     * show.
     */
    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // A recycled view still holds what bindView set for an earlier item, so bindView must set
        // every field it uses, not only those that differ.
        View view = convertView != null ? convertView : newView(mContext, item, parent);
        bindView(view, position, item);
        return view;
    }
}
