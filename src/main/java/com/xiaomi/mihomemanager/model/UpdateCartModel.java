/*
 * Parameters for an update-cart request, assembled through the nested Builder. Callers chain
 * setter-style methods on a Builder and call build(), which hands the builder to the constructor
 * to copy each field across. source is the one value the builder cannot set, and it is always the
 * same constant. Lists and maps are copied by reference, so a collection changed through the
 * builder after build() also changes in the model.
 */
package com.xiaomi.mihomemanager.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：更新购物车请求的参数
 **/

public class UpdateCartModel {
    public final String source;
    public String goodsId;
    public String itemId;
    public int goodsQuantity;
    public int insuranceId;
    public ArrayList<String> serialNo;
    /**
     * isSelected, shipmentType, pickingType and isPreSale are ints rather than booleans or enums,
     * and they default to 0 when not set on the builder.
     */
    public int isSelected;
    public int shipmentType;
    public int pickingType;
    public int isPreSale;
    public String type;
    public HashMap<String, CartInfoModel.PackagePartModel> packageParts;
    public HashMap<String, HashMap<String, String>> giftIds;
    public HashMap<String, List<CartInfoModel.PackagePartModel>> packagePartMap;

    /**
     * Copies builder fields one by one, so any field never set keeps its default: 0 for the ints
     * and null for the strings, list and maps. A field added to Builder must also be copied here,
     * or it is dropped from the model.
     */
    public UpdateCartModel(Builder builder) {
        source = "mipad";
        goodsId = builder.goodsId;
        itemId = builder.itemId;
        goodsQuantity = builder.goodsQuantity;
        insuranceId = builder.insuranceId;
        serialNo = builder.serialNo;
        isSelected = builder.isSelected;
        shipmentType = builder.shipmentType;
        pickingType = builder.pickingType;
        isPreSale = builder.isPreSale;
        type = builder.type;
        packageParts = builder.packageParts;
        giftIds = builder.giftIds;
        packagePartMap = builder.packagePartMap;
    }

    /**
     * Each method stores one value and returns this, so calls chain, e.g. new
     * Builder().goodsId(id).goodsQuantity(2).build(). Calling the same method twice keeps the last
     * value.
     */
    public static class Builder {
        public String goodsId;
        public String itemId;
        public int goodsQuantity;
        public int insuranceId;
        public ArrayList<String> serialNo;
        public int isSelected;
        public int shipmentType;
        public int pickingType;
        public int isPreSale;
        public String type;
        public HashMap<String, CartInfoModel.PackagePartModel> packageParts;
        public HashMap<String, HashMap<String, String>> giftIds;
        public HashMap<String, List<CartInfoModel.PackagePartModel>> packagePartMap;

        public Builder goodsId(String goodsId) {
            this.goodsId = goodsId;
            return this;
        }

        public Builder itemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder goodsQuantity(int goodsQuantity) {
            this.goodsQuantity = goodsQuantity;
            return this;
        }

        public Builder insuranceId(int insuranceId) {
            this.insuranceId = insuranceId;
            return this;
        }

        public Builder serialNo(ArrayList<String> serialNo) {
            this.serialNo = serialNo;
            return this;
        }

        public Builder isSelected(int isSelected) {
            this.isSelected = isSelected;
            return this;
        }

        public Builder shipmentType(int shipmentType) {
            this.shipmentType = shipmentType;
            return this;
        }

        public Builder pickingType(int pickingType) {
            this.pickingType = pickingType;
            return this;
        }

        public Builder isPreSale(int isPreSale) {
            this.isPreSale = isPreSale;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder packageParts(HashMap<String, CartInfoModel.PackagePartModel> packageParts) {
            this.packageParts = packageParts;
            return this;
        }

        public Builder giftIds(HashMap<String, HashMap<String, String>> giftIds) {
            this.giftIds = giftIds;
            return this;
        }

        public Builder packagePartMap(HashMap<String, List<CartInfoModel.PackagePartModel>>
                                              packagePartMap) {
            this.packagePartMap = packagePartMap;
            return this;
        }

        /**
         * Creates a new model on each call and leaves the builder usable. Models built from the
         * same builder share its collections.
         */
        public UpdateCartModel build() {
            return new UpdateCartModel(this);
        }
    }
}
