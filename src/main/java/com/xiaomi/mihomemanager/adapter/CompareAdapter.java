/*
 * List adapter for phone comparison rows: each row inflates compare_text_item and, when that view
 * is a CompareContentItem, is bound with its data and position.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ComparePhone;
import com.xiaomi.mihomemanager.utils.DensityUtil;

public class CompareAdapter extends BaseDataAdapter<ComparePhone> {

    public CompareAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View newView(Context context, ComparePhone desc, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.compare_text_item, parent, false);
    }

    @Override
    public void bindView(View view, int pos, ComparePhone desc) {
        // Both branches set the padding on each bind, so a view never keeps the value from an
        // earlier position: the last row gets 90dp at the bottom, all others 43dp.
        if (pos == getCount() - 1) {
            view.setPadding(0, 0, 0, DensityUtil.dip2px(90));
        } else {
            view.setPadding(0, 0, 0, DensityUtil.dip2px(43));
        }
        if (view instanceof CompareContentItem) {
            ((CompareContentItem) view).bind(desc, pos);
        }
    }
}
