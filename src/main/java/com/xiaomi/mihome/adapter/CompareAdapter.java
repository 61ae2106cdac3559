/*
 * Supplies list rows for ComparePhone items on top of BaseDataAdapter: newView inflates one fixed
 * layout for every row and bindView fills it. Binding happens only when the inflated root is a
 * CompareContentItem; any other root view is left unfilled.
 */
package com.xiaomi.mihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.mihome.model.ComparePhone;
import com.xiaomi.mihome.ui.CompareContentItem;
import com.xiaomi.mihomemanager.R;

public class CompareAdapter extends BaseDataAdapter<ComparePhone> {
    public CompareAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View newView(Context context, ComparePhone data, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.compare_text_item, parent, false);
    }

    @Override
    public void bindView(View view, int index, ComparePhone data) {
        if (view instanceof CompareContentItem) {
            ((CompareContentItem) view).bind(data);
        }
    }
}
