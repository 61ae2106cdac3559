/*
 * One product category in a compare list. Gson fills the id, name and product list, and each
 * product gives its name to a picker view through IPickerViewData.
 */
package com.xiaomi.mihomemanager.model;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MallCompareListData {

    /**
     * The field is spelled ccategoryId, but Gson binds it through the category_id key, so renaming
     * the field does not change parsing.
     */
    @SerializedName("category_id")
    public int ccategoryId;
    @SerializedName("category_name")
    public String categoryName;
    @SerializedName("list")
    public ArrayList<ProductData> productDataList;

    public static class ProductData implements IPickerViewData {

        @SerializedName("product_id")
        public long productId;
        @SerializedName("product_name")
        public String productName;

        /**
         * Lets code build picker entries directly, besides Gson-parsed ones.
         */
        public ProductData(long productId, String productName) {
            this.productId = productId;
            this.productName = productName;
        }

        /**
         * The picker shows this text for the item; a null productName comes back as null.
         */
        @Override
        public String getPickerViewText() {
            return productName;
        }
    }
}
