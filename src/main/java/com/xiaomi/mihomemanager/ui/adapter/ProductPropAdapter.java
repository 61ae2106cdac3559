/*
 * Binds a list of product property options and tracks one selected option. Each option shows a
 * name with an image icon, a circle in a given color, or no icon. A row tap stores that item as
 * selected and redraws all rows so the old and new selections update. It then forwards the tap,
 * with the item's index in the data, to the item click listener. setSelectedItem selects an option
 * by index from code.
 */
package com.xiaomi.mihomemanager.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ProductDetail;
import com.xiaomi.mihomemanager.utils.StringUtils;

import java.util.List;

public class ProductPropAdapter extends BaseQuickAdapter<ProductDetail.GoodSimpleInfoListWrapper, BaseViewHolder> {

    /**
     * Compared by reference, so an equal but distinct object in a new list is not treated as
     * selected.
     */
    private ProductDetail.GoodSimpleInfoListWrapper selectedItem;

    public ProductPropAdapter(@Nullable List<ProductDetail.GoodSimpleInfoListWrapper> data) {
        super(R.layout.item_product_prop, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductDetail.GoodSimpleInfoListWrapper item) {
        ((TextView) helper.getView(R.id.tv_prop)).setText(item.main_prop_value_name);
        SimpleDraweeView icon = helper.getView(R.id.iv_prop_icon);
        // The image takes priority, and the color is only tried when the image URL is empty.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (!StringUtils.isEmpty(item.prop_icon_img)) {
            icon.setImageURI(item.prop_icon_img);
            icon.setVisibility(View.VISIBLE);
        } else {
            if (!StringUtils.isEmpty(item.prop_icon_color)) {
                RoundedColorDrawable backgroundDrawable =
                        new RoundedColorDrawable(Color.parseColor(item.prop_icon_color));
                backgroundDrawable.setCircle(true);
                icon.setBackground(backgroundDrawable);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        if (item == selectedItem) {
            helper.itemView.setSelected(true);
        } else {
            helper.itemView.setSelected(false);
        }

        helper.itemView.setOnClickListener(v -> {
            selectedItem = item;
            notifyDataSetChanged();

            if (getOnItemClickListener() != null) {
                getOnItemClickListener()
                        .onItemClick(ProductPropAdapter.this,
                                helper.itemView,
                                getData().indexOf(item));
            }
        });
    }

    public void setSelectedItem(int index) {
        if (getItem(index) != null) {
            selectedItem = getItem(index);
            notifyDataSetChanged();
        }
    }
}
