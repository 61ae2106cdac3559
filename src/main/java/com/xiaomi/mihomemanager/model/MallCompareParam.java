/*
 * Holds one product's comparison data from Gson: id, name, price, parameter groups and color
 * images. buildParamMap flattens the parameter groups into a map from each group name to one text
 * block.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MallCompareParam {

    @SerializedName("product_id")
    public long productId;
    @SerializedName("product_name")
    public String productName;
    @SerializedName("price")
    public String price;

    @SerializedName("params")
    public ArrayList<PhoneParams> paramsList;

    @SerializedName("show_imgs")
    public ArrayList<PhoneImageInfo> phoneImageInfos;

    /**
     * Uses a LinkedHashMap so groups keep their list order. For each group it writes each
     * attribute key followed by ": ", then each value followed by a newline. For example, group
     * Screen with Size -> [6.1in, OLED] gives "Size: 6.1in\nOLED\n". A null or empty paramsList
     * gives an empty map, and a repeated group name replaces the earlier entry.
     */
    public Map<String, String> buildParamMap() {
        Map<String, String> paramMap = new LinkedHashMap<>();
        if (paramsList == null || paramsList.isEmpty()) {
            return paramMap;
        }
        StringBuilder sb;
        for (PhoneParams params : paramsList) {
            // A fresh builder for each group keeps one group's text out of the next.
            sb = new StringBuilder();
            for (PhoneAttr attr : params.phoneAttrs) {
                sb.append(attr.attrKey).append(": ");
                for (String str : attr.attrValList) {
                    sb.append(str).append("\n");
                }
            }
            paramMap.put(params.name, sb.toString());
        }
        return paramMap;
    }

    public static class PhoneParams {

        @SerializedName("name")
        public String name;

        @SerializedName("attr")
        public ArrayList<PhoneAttr> phoneAttrs;
    }

    public static class PhoneAttr {

        @SerializedName("attr_key")
        public String attrKey;

        @SerializedName("attr_val")
        public ArrayList<String> attrValList;

    }

    /**
     * The two-argument constructor lets code build image entries directly; Gson-parsed entries
     * fill the same two fields through the icon and color keys.
     */
    public static class PhoneImageInfo {

        public PhoneImageInfo(String iconUrl, String color) {
            this.iconUrl = iconUrl;
            this.color = color;
        }

        @SerializedName("icon")
        public String iconUrl;
        @SerializedName("color")
        public String color;
    }
}
