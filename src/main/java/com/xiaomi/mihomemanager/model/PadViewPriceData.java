/*
 * Describes a product's price page. Gson fills the name, ids, name image, versions, colors,
 * services and accessories. The BaseData subclasses wrap these pieces as rows for a multi-type
 * list adapter. Each reports one of the four TYPE_ constants from getItemType, and the adapter
 * picks a row layout from that value.
 */
package com.xiaomi.mihomemanager.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PadViewPriceData {

    /**
     * Row type values returned by getItemType; they must stay distinct because each one picks a
     * single row kind.
     */
    public final static int TYPE_IMAGE_TITLE = 0;
    public final static int TYPE_ACCESSORY_LIST = 1;
    public final static int TYPE_SERVICE = 2;
    public final static int TYPE_STATEMENT = 3;

    @SerializedName("name")
    public String productName;

    @SerializedName("productId")
    public String productId;

    @SerializedName("compareProductId")
    public String compareProductId;

    @SerializedName("productNameUri")
    public String productNameUri;

    @SerializedName("versionList")
    public List<VersionData> versionList;

    @SerializedName("colorList")
    public List<ProductColorData> colorList;

    @SerializedName("serviceList")
    public List<ServiceData> serviceList;

    @SerializedName("accessoryList")
    public List<AccessoryData> accessoryList;


    public static class ServiceData {
        @SerializedName("type")
        public int type;

        @SerializedName("serviceUri")
        public String serviceUri;
    }

    public static class AccessoryData {
        @SerializedName("name")
        public String name;

        @SerializedName("label")
        public String label;

        @SerializedName("labelUri")
        public String labelUri;

        @SerializedName("iconUri")
        public String iconUri;
    }

    public static class ProductColorData {
        public boolean selected;

        @SerializedName("name")
        public String name;

        @SerializedName("bodyUri")
        public String bodyUri;

        @SerializedName("iconColor")
        public String iconColor;
    }

    public static class VersionData {
        @SerializedName("name")
        public String name;

        @SerializedName("price")
        public String price;

        @SerializedName("store")
        public String store;
    }

    /**
     * First row: the title image with version and color lists. getItemType always returns
     * TYPE_IMAGE_TITLE, whatever the inherited type field holds.
     */
    public static class TitleData extends BaseData {

        public String titleImgUrl;

        public List<VersionData> versionDataList;

        public List<ProductColorData> productColorDataList;

        @Override
        public int getItemType() {
            return TYPE_IMAGE_TITLE;
        }
    }

    public static class AccessoryDataList extends BaseData {

        public List<AccessoryData> listData;

        @Override
        public int getItemType() {
            return TYPE_ACCESSORY_LIST;
        }
    }

    public static class ServiceDataList extends BaseData {

        public List<ServiceData> listData;

        @Override
        public int getItemType() {
            return TYPE_SERVICE;
        }
    }

    public static class StatementData extends BaseData {

        @SerializedName("statementTitle")
        public String title;
        @SerializedName("statementContent")
        public String content;

        @Override
        public int getItemType() {
            return TYPE_STATEMENT;
        }
    }

    /**
     * Base for the row types. It returns its protected type field, which is 0 (TYPE_IMAGE_TITLE)
     * unless set, but each subclass here overrides getItemType with a constant.
     */
    public static class BaseData implements MultiItemEntity {

        protected int type;

        @Override
        public int getItemType() {
            return type;
        }
    }
}
