/*
 * Gson model of a product price view, plus the row types for a multi-type list adapter. TitleData,
 * VersionDataList and ServiceDataList wrap lists of the same element types as the parsed fields.
 * Each returns one of the three TYPE constants from getItemType, which the adapter uses to pick a
 * row layout.
 */
package com.xiaomi.mihomemanager.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViewPriceData {
    /**
     * Row view-type ids returned by the list subclasses. They must stay distinct, since rows are
     * told apart only by this number.
     */
    public static final int TYPE_IMAGE_TITLE = 0;
    public static final int TYPE_VERSION_LIST = 1;
    public static final int TYPE_SERVICE = 2;

    @SerializedName("productId")
    public String productId;

    @SerializedName("name")
    public String productName;

    @SerializedName("productNameUri")
    public String productNameUri;

    @SerializedName("compareProductId")
    public String compareProductId;

    @SerializedName("statementTitle")
    public String statementTitle;

    @SerializedName("statementContent")
    public String statementContent;

    @SerializedName("colorList")
    public List<ProductColorData> colorList;

    @SerializedName("versionList")
    public List<VersionData> versionList;

    @SerializedName("serviceList")
    public List<ServiceData> serviceList;

    public static class VersionDataList extends BaseData {
        public List<ViewPriceData.VersionData> listData;

        @Override
        public int getItemType() {
            return TYPE_VERSION_LIST;
        }
    }

    public static class ServiceDataList extends BaseData {
        public List<ViewPriceData.ServiceData> listData;

        @Override
        public int getItemType() {
            return TYPE_SERVICE;
        }
    }

    public static class ServiceData {

        @SerializedName("type")
        public int type;

        @SerializedName("serviceUri")
        public String serviceUri;
    }

    public static class VersionData {
        @SerializedName("name")
        public String name;

        @SerializedName("store")
        public String store;

        @SerializedName("price")
        public String price;
    }

    public static class TitleData extends BaseData {
        public String titleImgUrl;
        public List<ProductColorData> productColorDataList;

        @Override
        public int getItemType() {
            return TYPE_IMAGE_TITLE;
        }
    }

    public static class ProductColorData {
        @SerializedName("name")
        public String name;

        @SerializedName("iconColor")
        public String iconColor;

        @SerializedName("bodyUri")
        public String bodyUri;

        /**
         * Has no annotation, so Gson fills it only from a "selected" key and otherwise leaves it
         * false.
         */
        public boolean selected;
    }

    /**
     * getItemType returns the protected type field, which starts at 0 (equal to TYPE_IMAGE_TITLE)
     * unless a subclass sets it. The three subclasses here override the method with a fixed
     * constant instead.
     */
    public static class BaseData implements MultiItemEntity {
        protected int type;

        @Override
        public int getItemType() {
            return type;
        }
    }
}
