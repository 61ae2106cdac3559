/*
 * Request body for submitting a cart: the cart id and submit flag, a customer block and an order
 * block, with the order nesting picking and shipment details. Both source and OrderInfo.from carry
 * "mipad": the first is a default that can be reassigned, and the second is fixed. PickingInfo and
 * ShipmentInfo each have a no-argument constructor, which Gson can use when building them from
 * JSON, besides a constructor that fills the request fields.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CartSubmitModel implements Serializable {

    @SerializedName("cartId")
    public String cartId;

    @SerializedName("isSubmit")
    public int isSubmit;

    @SerializedName("source")
    public String source = "mipad";

    @SerializedName("customerInfo")
    public CustomerInfo customerInfo;

    @SerializedName("orderInfo")
    public OrderInfo orderInfo;

    public static class CustomerInfo implements Serializable {
        @SerializedName("name")
        public String name;
        @SerializedName("tel")
        public String tel;
        /**
         * The Java name is idCard and the JSON key is "cardNum".
         */
        @SerializedName("cardNum")
        public String idCard;
        @SerializedName("customerId")
        public String customerId;
        @SerializedName("cardType")
        public int cardType;
        @SerializedName("invoiceType")
        public int invoiceType;
        @SerializedName("invoiceTitle")
        public String invoiceTitle;
        @SerializedName("invoiceTin")
        public String invoiceTin;
    }

    public static class OrderInfo implements Serializable {
        /**
         * Final and initialized to a constant, so every OrderInfo sends from="mipad".
         */
        @SerializedName("from")
        public final String from = "mipad";
        @SerializedName("pickingInfo")
        public PickingInfo pickingInfo;
        @SerializedName("shipmentInfo")
        public ShipmentInfo shipmentInfo;
        @SerializedName("employeeId")
        public String employeeId;
        @SerializedName("orgId")
        public String orgId;
        @SerializedName("salesType")
        public int salesType;
    }

    public static class PickingInfo implements Serializable {
        @SerializedName("area")
        public String area;
        @SerializedName("level")
        public int level;
        @SerializedName("remark")
        public String remark;

        public PickingInfo(){

        }

        public PickingInfo(String area, int level, String remark) {
            this.area = area;
            this.level = level;
            this.remark = remark;
        }
    }

    public static class ShipmentInfo implements Serializable {
        @SerializedName("consignee")
        public String consignee;
        @SerializedName("tel")
        public String tel;
        /**
         * province, city, district and tag are ints; the text fields provinceName, cityName,
         * districtName and tagName below are separate and set independently.
         */
        @SerializedName("province")
        public int province;
        @SerializedName("city")
        public int city;
        @SerializedName("district")
        public int district;
        @SerializedName("tag")
        public int tag;
        @SerializedName("address")
        public String address;
        @SerializedName("installType")
        public String installType;
        @SerializedName("installTime")
        public String installTime;

        @SerializedName("cityName")
        public String cityName;
        @SerializedName("districtName")
        public String districtName;
        @SerializedName("tagName")
        public String tagName;
        @SerializedName("fullAddress")
        public String fullAddress;
        @SerializedName("provinceName")
        public String provinceName;

        public ShipmentInfo(){

        }

        /**
         * Fills only the nine delivery fields; the name fields and fullAddress stay null until set
         * directly.
         */
        public ShipmentInfo(String consignee, String tel, int province, int city, int district, int tag, String address,
                            String installType, String installTime) {
            this.consignee = consignee;
            this.tel = tel;
            this.province = province;
            this.city = city;
            this.district = district;
            this.tag = tag;
            this.address = address;
            this.installType = installType;
            this.installTime = installTime;
        }

    }
}
