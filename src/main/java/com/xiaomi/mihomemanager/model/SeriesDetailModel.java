/*
 * Gson target for a series detail response: a header object under "detail" and a list of entries
 * under "list", each entry with image, name, extra info and id strings.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SeriesDetailModel {

    @SerializedName("detail")
    public TitleInfo titleInfo;

    @SerializedName("list")
    public ArrayList<DetailInfo> detailList;

    public static class TitleInfo {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("iconUrl")
        public String iconUrl;
    }

    public static class DetailInfo {
        @SerializedName("imgUrl")
        public String imgUrl;

        @SerializedName("name")
        public String name;

        @SerializedName("addInfo")
        public String addInfo;

        @SerializedName("id")
        public String id;
    }

    /**
     * goodsQuantity is a primitive int, so it stays 0 when the key is absent, while the string
     * fields stay null.
     */
    public static class GoodsInfo {
        @SerializedName("goodsId")
        public String goodsId;

        @SerializedName("goodsQuantity")
        public int goodsQuantity;
    }
}
