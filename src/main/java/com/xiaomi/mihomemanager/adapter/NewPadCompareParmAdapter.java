/*
 * Lays out parameter rows in a grid: type 4 titles span the full width and type 5 values take half
 * of it. The span rule is installed when the adapter is attached, so the caller sets a
 * GridLayoutManager first.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.NewPadCompareData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NewPadCompareParmAdapter extends BaseMultiItemQuickAdapter<NewPadCompareData.BaseData, BaseViewHolder> {
    private Context context;

    public NewPadCompareParmAdapter(Context context, List<NewPadCompareData.BaseData> datas) {
        super(datas);
        this.context = context;

        // Items must report type 4 or 5; convert casts by that number.
        addItemType(4, R.layout.new_pad_compare_parm_title);
        addItemType(5, R.layout.new_pad_compare_parm_content);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, NewPadCompareData.BaseData item) {
        switch (holder.getItemViewType()) {
            case 4:
                NewPadCompareData.ParmTitleData pD = (NewPadCompareData.ParmTitleData) item;
                TextView titleTv = holder.findView(R.id.parm_item_title_tv);
                titleTv.setText(pD.title);
                break;

            case 5:
                NewPadCompareData.ParmContentData contentData = (NewPadCompareData.ParmContentData) item;
                TextView contentTv = holder.findView(R.id.parm_item_content_tv);
                contentTv.setText(contentData.content);
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other managers get no span rule and use their own layout.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                /**
                 * 控制item的span：内容项占半行，其他项占整行
                 * @param position position for which to return the number of spans occupied by the item
                 * @return item占用的span数
                 */
                @Override
                public int getSpanSize(int position) {
                    // With span count 2 a title gets 2 spans and a value gets 1, so each title
                    // sits on its own row above its left and right values; any other type also
                    // takes the full width.
                    int type = NewPadCompareParmAdapter.this.getItemViewType(position);
                    int span = gridManager.getSpanCount();
                    switch (type) {
                        case 4:
                            break;
                        case 5:
                            span = span / 2;
                            break;
                    }
                    return span;
                }
            });
        }
    }
}
