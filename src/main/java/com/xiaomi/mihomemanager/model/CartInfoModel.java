/*
 * Gson model of a cart as returned in JSON: totals at the top, then a map of cart lines keyed by
 * string, each line carrying its own shipment options, insurance, promotions, package parts and
 * serial numbers. Flags such as isSelected or isPreSale are ints rather than booleans, and prices
 * stay as Strings, so callers parse or compare them themselves. Every class implements
 * Serializable, so a whole cart can be handed on as one object graph. Fields marked transient are
 * dropped both on that path and by Gson. supportShipment is the only method and reads only
 * shipmentDescMap.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CartInfoModel implements Serializable {

    @SerializedName("cartId")
    public String cartId;

    @SerializedName("isCardLimit")
    public int isCardLimit;

    @SerializedName("cartVersion")
    public String cartVersion;

    @SerializedName("mode")
    public int mode;

    @SerializedName("totalQuantity")
    public int totalQuantity;

    @SerializedName("totalPrice")
    public String totalPrice;

    @SerializedName("totalGoodsPrice")
    public String totalGoodsPrice;

    @SerializedName("totalShipmentPrice")
    public String totalShipmentPrice;

    @SerializedName("totalReducePrice")
    public String totalReducePrice;

    @SerializedName("couponReducePrice")
    public String couponReducePrice;

    @SerializedName("cardReducePrice")
    public String cardReducePrice;

    /**
     * LinkedHashMap keeps the cart lines in the order their keys appear in the "cartList" JSON
     * object, so iteration follows that order.
     */
    @SerializedName("cartList")
    public LinkedHashMap<String, CartProductModel> cartProductMap;

    @SerializedName("isCanExtends")
    public int isCanExtends;

    @SerializedName("isPurchaseLimit")
    public int isPurchaseLimit;

    @SerializedName("hasInsurance")
    public int hasInsurance;

    @SerializedName("isPreSale")
    public int isPreSale;

    public static class ExtendPromotion implements Serializable {

        @SerializedName("name")
        public String name;

        @SerializedName("type")
        public int type;
    }


    public static class PromotionModel implements Serializable {
        @SerializedName("goodsId")
        public String goodsId;

        @SerializedName("isSerial")
        public int isSerial;

        @SerializedName("goodsName")
        public String goodsName;

        @SerializedName("goodsPrice")
        public String goodsPrice;

        @SerializedName("goodsImg")
        public String goodsImg;

        @SerializedName("goodsQuantity")
        public int goodsQuantity;

        /**
         * The JSON "serialNo" array of strings is mapped here to snList.
         */
        @SerializedName("serialNo")
        public ArrayList<String> snList;

        @SerializedName("shipmentType")
        public int shipmentType;

        @SerializedName("pickingType")
        public int pickingType;

        @SerializedName("isSelected")
        public int isSelected;

        @SerializedName("disable")
        public int disable;

        @SerializedName("lackNum")
        public int lackNum;

        /**
         * These transient fields are neither read from JSON nor kept by Java serialization, so
         * they come back null or 0 after either round trip and must be set again on the receiving
         * side.
         */
        public transient String activityId;

        public transient String groupId;

        public transient int tempSelected;

        /**
         * Per-item shipment choices keyed by string id, the same shape as
         * CartProductModel.shipmentDescMap.
         */
        @SerializedName("shipmentDesc")
        public HashMap<String, ShipmentDesc> shipmentDescMap;
    }

    public static class PackagePartModel implements Serializable {
        @SerializedName("goodsId")
        public String goodsId;

        @SerializedName("goodsName")
        public String goodsName;

        @SerializedName("goodsImg")
        public String goodsImg;

        @SerializedName("goodsQuantity")
        public int goodsQuantity;

        @SerializedName("isSerial")
        public int isSerial;

        /**
         * Serial numbers for this part, read from "serialNo" into snNum.
         */
        @SerializedName("serialNo")
        public ArrayList<String> snNum;

        @SerializedName("insuranceDesc")
        public ArrayList<InsuranceDesc> insuranceDesc;

        @SerializedName("insuranceId")
        public int insuranceId;

        @SerializedName("isSelect")
        public int isSelect;

        @SerializedName("lackNum")
        public int lackNum;

        /**
         * Has no annotation and is not transient, so Gson writes and reads it as "selectedId" and
         * Java serialization keeps it.
         */
        public String selectedId;
    }

    public static class Relationship implements Serializable {
        @SerializedName("goodsId")
        public String goodsId;
        @SerializedName("goodsName")
        public String goodsName;
        /**
         * goodsQuantity is a String here and in DeliveryDesc, unlike the int used for quantities
         * elsewhere in this file.
         */
        @SerializedName("goodsQuantity")
        public String goodsQuantity;
        @SerializedName("isSerial")
        public int isSerial;
        @SerializedName("goodsImg")
        public String goodsImg;
        @SerializedName("price")
        public String price;
    }

    public static class DeliveryDesc implements Serializable {
        @SerializedName("goodsId")
        public String goodsId;
        @SerializedName("goodsName")
        public String goodsName;
        @SerializedName("goodsQuantity")
        public String goodsQuantity;
        @SerializedName("price")
        public String price;
    }

    public static class ShipmentDesc implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("price")
        public String price;
    }

    public static class InsuranceDesc implements Serializable {
        /**
         * goodsId is an int here but a String in the other models of this file.
         */
        @SerializedName("goodsId")
        public int goodsId;

        @SerializedName("name")
        public String name;

        @SerializedName("desc")
        public String desc;

        @SerializedName("imgUrl")
        public String imgUrl;

        @SerializedName("price")
        public String price;

        @SerializedName("isSelected")
        public int isSelected;
    }

    /**
     * One cart line. Several fields take Java names that differ from their JSON keys: imgUrl comes
     * from "goodsImg", price from "goodsPrice", name from "goodsName" and snList from "serialNo".
     */
    public static class CartProductModel implements Serializable {
        @SerializedName("itemId")
        public String itemId;
        @SerializedName("goodsId")
        public String goodsId;
        @SerializedName("goodsImg")
        public String imgUrl;
        @SerializedName("type")
        public String type;
        @SerializedName("goodsQuantity")
        public int goodsQuantity;
        @SerializedName("isSelected")
        public int isSelected;
        @SerializedName("isPreSale")
        public int isPreSale;
        @SerializedName("shipmentType")
        public int shipmentType;
        @SerializedName("goodsPrice")
        public String price;
        @SerializedName("shipmentDesc")
        public HashMap<String, ShipmentDesc> shipmentDescMap;

        @SerializedName("deliveryDesc")
        public DeliveryDesc deliveryDesc;

        @SerializedName("totalGoodsPrice")
        public String totalGoodsPrice;
        @SerializedName("goodsName")
        public String name;
        @SerializedName("insuranceDesc")
        public ArrayList<InsuranceDesc> insuranceDesc;

        /**
         * Two-level map read from JSON "promotion": an outer key, then an inner key, leads to a
         * list of PromotionModel entries. If "promotion" is missing from the JSON the field stays
         * null, so check it before walking the map.
         */
        @SerializedName("promotion")
        public HashMap<String, HashMap<String, ArrayList<PromotionModel>>> promotionMap;

        @SerializedName("relationship")
        public ArrayList<Relationship> relationshipList;

        @SerializedName("lackNum")
        public int lackNum;

        @SerializedName("isLacked")
        public int isLacked;

        @SerializedName("withInsurance")
        public int withInsurance;

        /**
         * Package parts grouped under string keys, each key holding a list.
         */
        @SerializedName("packageParts")
        public HashMap<String, List<PackagePartModel>> packageParts;

        @SerializedName("serialNo")
        public ArrayList<String> snList;

        @SerializedName("isSerial")
        public int isSerial;

        @SerializedName("isReduce")
        public int isReduce;

        @SerializedName("insuranceId")
        public int insuranceId;

        @SerializedName("pickingId")
        public String pickingId;

        @SerializedName("purchaseLimit")
        public int purchaseLimit;

        @SerializedName("addressType")
        public String addressType;

        @SerializedName("pickingType")
        public int pickingType;

        public final String source = "mipad";

        /**
         * Local flag defaulting to false; it is not transient, so Gson also writes it as
         * "isFromShip".
         */
        public boolean isFromShip = false;

        /**
         * True when shipmentDescMap holds more than one option, or holds key "3" even on its own.
         * Examples: null gives false, {"1"} gives false, {"3"} gives true and {"1","2"} gives
         * true.
         */
        public boolean supportShipment() {
            return this.shipmentDescMap != null && (this.shipmentDescMap.size() > 1 || this.shipmentDescMap.containsKey("3"));
        }
    }

}
