/*
 * Gson mapping for one style entry of a smart home product list, where the JSON key product_id
 * maps to productId.
 */
package com.xiaomi.mihomemanager.model.miot;

import com.google.gson.annotations.SerializedName;

/**
 * 描述：　该类对应商城智能家居列表中每一个样式的描述信息
 */

public class MiotProductSimple {

    @SerializedName("img")
    public String img;

    @SerializedName("name")
    public String name;

    @SerializedName("product_id")
    public String productId;

}
