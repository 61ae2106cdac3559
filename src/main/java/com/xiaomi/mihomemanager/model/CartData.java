/*
 * Bundles a parsed cart with customer and order details, reusing the nested types of
 * CartSubmitModel for the last two.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CartData implements Serializable {
    @SerializedName("cartInfo")
    public CartInfoModel mCartInfo;
    @SerializedName("customerInfo")
    public CartSubmitModel.CustomerInfo mCustomerInfo;
    @SerializedName("orderInfo")
    public CartSubmitModel.OrderInfo mOrderInfo;
}
