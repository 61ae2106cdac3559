/*
 * Binds cart products to list rows for the BaseQuickAdapter library: for each CartProductModel,
 * convert sets the checkbox, product image, name, unit price, quantity and line total in the row
 * layout given to the constructor. Both prices are formatted through the CNY_Price string
 * resource.
 */
package com.xiaomi.mihomemanager.adapter;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.CartInfoModel;

import java.util.List;

public class ShoppingcartAdapter extends BaseQuickAdapter<CartInfoModel.CartProductModel, BaseViewHolder> {

    public ShoppingcartAdapter(int layoutResId, @Nullable List<CartInfoModel.CartProductModel> data) {
        super(layoutResId, data);
    }

    /**
     * Called by BaseQuickAdapter for each visible row; it only reads the item, so the list order
     * and contents are the caller's to manage.
     */
    @Override
    protected void convert(BaseViewHolder helper, CartInfoModel.CartProductModel item) {
        ((AppCompatCheckBox) helper.getView(R.id.shoppingcart_item_cb)).setChecked(item.isSelected == 1);
        ((SimpleDraweeView) helper.getView(R.id.shoppingcart_product_imgView)).setImageURI(item.imgUrl);
        // isSelected is an int flag: only the value 1 checks the box, and any other value leaves
        // it unchecked.
        helper.setText(R.id.shoppingcart_product_name, item.name);
        helper.setText(R.id.shoppingcart_product_price, getContext().getString(R.string.CNY_Price, item.price));
        // The quantity is an int turned into text by string concatenation; passing the int to
        // setText would be read as a resource id.
        helper.setText(R.id.product_quantity_tv, item.goodsQuantity + "");
        helper.setText(R.id.shoppingcart_product_total_price, getContext().getString(R.string.CNY_Price, item.totalGoodsPrice));
    }
}
