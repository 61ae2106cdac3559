/*
 * Gson-bound price info for one product: text fields, an SKU, name, picture URL, numeric product
 * id and a list of ProductVersion entries.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductPriceData {

    @SerializedName("cnadv")
    public String cnadv;
    @SerializedName("mihome_sku")
    public String mihomeSku;
    @SerializedName("name")
    public String name;
    @SerializedName("picUrl")
    public String picUrl;
    /**
     * Parsed as a long, unlike the String product ids in other models.
     */
    @SerializedName("product_id")
    public long productId;
    @SerializedName("cnVersionDesc")
    public ArrayList<ProductVersion> cnVersionDesc;
    @SerializedName("cnSalePoint")
    public String cnSalePoint;
}
