/*
 * Models a side-by-side comparison of two products. Gson fills the compare list of PhoneData from
 * JSON, and the nested BaseData subclasses are rows for a multi-type list adapter, each returning
 * a fixed TYPE_* constant from getItemType. TitleData pairs two PhoneData for the header,
 * VersionDataList holds version rows, ParmListData pairs left and right parameter lists, and
 * ParmTitleData, ParmContentData and StatementData carry single text rows. The adapter picks a
 * layout from these six values, so they must stay distinct.
 */
package com.xiaomi.mihomemanager.model.model3;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewPadCompareData {
    public static final int TYPE_IMAGE_TITLE = 0;
    public static final int TYPE_VERSION_LIST = 1;
    public static final int TYPE_PARM_LIST = 2;
    public static final int TYPE_STATEMENT = 3;
    public static final int TYPE_PARM_TITLE = 4;
    public static final int TYPE_PARM_CONTENT = 5;

    /**
     * Base row. The type field is never assigned in this file, so it would read 0
     * (TYPE_IMAGE_TITLE); every subclass here overrides getItemType instead of relying on it.
     */
    public static class BaseData implements MultiItemEntity {
        protected int type;

        @Override
        public int getItemType() {
            return type;
        }
    }

    public static class ParmContentData extends BaseData{
        public String content;

        @Override
        public int getItemType() {
            return TYPE_PARM_CONTENT;
        }
    }

    public static class ParmTitleData extends BaseData{
        public String title;

        @Override
        public int getItemType() {
            return TYPE_PARM_TITLE;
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

        /**
         * Left and right products of the header row; both are whole PhoneData objects, so colours,
         * versions and params stay reachable from the header.
         */
        public PhoneData leftPhoneData;
        public PhoneData rightPhoneData;

        @Override
        public int getItemType() {
            return TYPE_IMAGE_TITLE;
        }
    }

    public static class ParmListData extends BaseData{
        /**
         * Each side holds its full parameter list, unlike the phone comparison where a row pairs
         * one parameter per side.
         */
        public List<ParmData> leftListData;
        public List<ParmData> rightListData;

        @Override
        public int getItemType() {
            return TYPE_PARM_LIST;
        }
    }

    public static class VersionDataList extends BaseData{
        /**
         * A list of lists of VersionData; this file does not fix how the inner lists are grouped.
         */
        public List<List<VersionData>> listData;

        @Override
        public int getItemType() {
            return TYPE_VERSION_LIST;
        }
    }

    /**
     * The products to compare, parsed from the JSON key "compare".
     */
    @SerializedName("compare")
    public List<PhoneData> compare;

    public static class PhoneData {
        @SerializedName("product_id")
        public int product_id;
        @SerializedName("product_name")
        public String product_name;
        @SerializedName("colorList")
        public List<PhoneColorData> colorList;
        @SerializedName("versionList")
        public List<VersionData> versionList;
        @SerializedName("params")
        public List<ParmData> params;
    }

    public static class PhoneColorData{
        @SerializedName("bodyUri")
        public String bodyUri;
        @SerializedName("name")
        public String name;
        @SerializedName("iconColor")
        public String iconColor;

        /**
         * Not annotated, so it is only filled from a JSON key "selected"; it starts false and can
         * hold UI selection state.
         */
        public boolean selected;
    }

    public static class VersionData{
        @SerializedName("name")
        public String name;
        @SerializedName("price")
        public String price;
        @SerializedName("store")
        public String store;
    }

    public static class ParmData {
        /**
         * JSON key "keyName" is stored in title; value is the matching parameter text.
         */
        @SerializedName("keyName")
        public String title;
        @SerializedName("value")
        public String value;
    }

    /**
     * A product id and name with a selection flag, used for picking a product; nothing else in
     * this file refers to it.
     */
    public static class ProductData {
        @SerializedName("product_id")
        public int product_id;
        @SerializedName("product_name")
        public String product_name;

        public boolean selected;
    }
}
