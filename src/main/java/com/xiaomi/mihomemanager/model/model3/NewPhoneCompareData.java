/*
 * Models a comparison of two phones in the same way as the pad variant, but with three row types.
 * Gson fills compare with PhoneData. The rows TitleData, ParmListData and StatementData report
 * fixed TYPE_* values 0 to 2 for a multi-type adapter. ProductSelectData, ProductTypeData and
 * ProductListData describe a category tree of products to choose from.
 */
package com.xiaomi.mihomemanager.model.model3;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewPhoneCompareData {
    public static final int TYPE_IMAGE_TITLE = 0;
    public static final int TYPE_PARM_LIST = 1;
    public static final int TYPE_STATEMENT = 2;

    /**
     * Base row. Its type field is never set here, and all three subclasses override getItemType,
     * so the field does not decide the layout.
     */
    public static class BaseData implements MultiItemEntity {
        protected int type;

        @Override
        public int getItemType() {
            return type;
        }
    }

    public static class StatementData extends BaseData{
        public String title;
        public String content;

        @Override
        public int getItemType() {
            return TYPE_STATEMENT;
        }
    }

    public static class TitleData extends BaseData{

        public PhoneData leftPhoneData;
        public PhoneData rightPhoneData;

        @Override
        public int getItemType() {
            return TYPE_IMAGE_TITLE;
        }
    }

    /**
     * One parameter per side per row, so a comparison with n parameters needs n of these rows.
     */
    public static class ParmListData extends BaseData{
        public ParmData leftData;
        public ParmData rightData;

        @Override
        public int getItemType() {
            return TYPE_PARM_LIST;
        }
    }

    @SerializedName("compare")
    public List<PhoneData> compare;
    /**
     * Not annotated, so a default Gson fills it only from a JSON key "typeList"; it holds the same
     * category type as ProductSelectData.
     */
    public List<ProductTypeData> typeList;

    public static class ProductSelectData{

        /**
         * Categories read from the JSON key "list".
         */
        @SerializedName("list")
        public List<ProductTypeData> typeList;

        public ProductSelectData(String str1, String str2) {
        }
    }

    /**
     * One category: id and name as strings, plus its products read from a nested "list" array.
     */
    public static class ProductTypeData{
        @SerializedName("category_id")
        public String categoryId;
        @SerializedName("category_name")
        public String categoryName;
        @SerializedName("list")
        public List<ProductListData> productList;
    }

    public static class PhoneData {
        @SerializedName("product_id")
        public int product_id;
        @SerializedName("product_name")
        public String product_name;
        /**
         * JSON key "show_imgs" maps to colorList; each entry is a colour variant with name, colour
         * value and icon.
         */
        @SerializedName("show_imgs")
        public List<PhoneColorData> colorList;
        @SerializedName("price")
        public String price;
        @SerializedName("params")
        public List<ParmData> params;
    }

    public static class PhoneColorData{
        @SerializedName("name")
        public String name;
        @SerializedName("color")
        public String color;
        @SerializedName("icon")
        public String icon;

        /**
         * Not annotated, so it starts false and is only filled from a JSON key "selected".
         */
        public boolean selected;
    }

    public static class ParmData {
        /**
         * JSON key "keyName" is stored in title.
         */
        @SerializedName("keyName")
        public String title;
        @SerializedName("value")
        public String value;
    }

    public static class ProductListData {
        @SerializedName("product_id")
        public int product_id;
        @SerializedName("product_name")
        public String product_name;

        /**
         * Starts false; it is not mapped from any differently named JSON key.
         */
        public boolean selected;
    }
}
