/*
 * Shows departments as selectable cells, each with its name and a check image that appears only
 * when the department is marked checked. Every item is bound as type 0 with one layout. When the
 * list uses a grid, the span lookup puts four cells in a row whenever the span count is a multiple
 * of 4.
 */
package com.xiaomi.mihomemanager.adapter.pad;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model4.DepartmentData;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PadSettingAdapter extends BaseMultiItemQuickAdapter<DepartmentData.Department, BaseViewHolder> {

    private Context context;

    public PadSettingAdapter(Context context, @Nullable List<DepartmentData.Department> data) {
        super(data);
        addItemType(0, R.layout.pad_setting_item);
        this.context = context;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, DepartmentData.Department department) {
        int type = holder.getItemViewType();
        switch (type) {
            case 0:
                TextView textView = (TextView) holder.getView(R.id.tv_department);
                SimpleDraweeView imageDraweeView = (SimpleDraweeView) holder.getView(R.id.cb_department);
                // GONE, rather than INVISIBLE, lets the check image take no space when the
                // department is unchecked. Setting visibility on every bind keeps a recycled
                // holder from showing the previous item's check.
                if (department.isChecked) {
                    imageDraweeView.setVisibility(View.VISIBLE);
                } else {
                    imageDraweeView.setVisibility(View.GONE);
                }
                textView.setText(department.name);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        if (manager instanceof GridLayoutManager) {

            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    int totalSpanSize = gridManager.getSpanCount();

                    // Type 0 gets a quarter of the span count by integer division. For example, 8
                    // spans give 2 per cell, which is still four cells per row. Any other type
                    // fills the whole row.
                    switch (itemViewType) {
                        case 0:
                            return totalSpanSize / 4;
                        default:
                            return totalSpanSize;
                    }
                }
            });
        }
    }

}
