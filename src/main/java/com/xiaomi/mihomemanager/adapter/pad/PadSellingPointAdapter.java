/*
 * Binds the cards of one selling-point strip; each card shows a title, a subtitle and an image
 * loaded through FrescoHelper. PadMainPageAdapter creates one of these adapters for each type 5
 * row, passes it the copied sellingpoint list and sets its click listener. That listener acts only
 * on items whose type is 1.
 */
package com.xiaomi.mihomemanager.adapter.pad;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomelib.fresco.FrescoHelper;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model4.PadMainPageData;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PadSellingPointAdapter extends BaseMultiItemQuickAdapter<PadMainPageData.MainItemWrapper, BaseViewHolder> {

    private Context context;

    public PadSellingPointAdapter(Context context, @Nullable List<PadMainPageData.MainItemWrapper> data) {
        super(data);
        // Only type 1 has a layout here, and convert has a case for that type alone, so items of
        // any other type are left unbound.
        addItemType(1, R.layout.pad_main_selling_point_item);
        this.context = context;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, PadMainPageData.MainItemWrapper itemWrapper) {
        int type = holder.getItemViewType();
        switch (type) {
            case 1:
                PadMainPageData.SellingPoint sellingPoint = (PadMainPageData.SellingPoint) itemWrapper;
                TextView spTitle = (TextView) holder.getView(R.id.sp_title);
                TextView spSubTitle = (TextView) holder.getView(R.id.sp_sub_title);
                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.sp_imageview);
                spTitle.setText(sellingPoint.title);
                spSubTitle.setText(sellingPoint.content);
                FrescoHelper.with(context)
                        .build(imageView)
                        .load(sellingPoint.imageUrl);
                break;
        }
    }
    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        // The span lookup is installed only under a GridLayoutManager. PadMainPageAdapter sets a
        // horizontal LinearLayoutManager before it sets this adapter, so that strip never gets the
        // lookup.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    int totalSpanSize = gridManager.getSpanCount();
                    // A type 1 item takes a single span whatever the span count, and any other
                    // type takes half the count. For example, with 4 spans a type 1 item fills a
                    // quarter of the row and any other item fills half.
                    switch (itemViewType) {
                        case 1:
                            return 1;
                        default:
                            return totalSpanSize / 2;
                    }
                }
            });
        }
    }
}
