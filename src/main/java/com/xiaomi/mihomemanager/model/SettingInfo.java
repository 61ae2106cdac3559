/*
 * Serializable Gson model of a switch configuration: a package name list, a last_time stamp, and a
 * list of smart hardware items under the smart_hardware_v1 key.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：开关配置信息Model
 **/

public class SettingInfo implements Serializable {
    /**
     * Initialised empty, so a new instance, or JSON without this key, yields an empty list rather
     * than null.
     */
    @SerializedName("package")
    public ArrayList<String> packageList = new ArrayList<>();

    @SerializedName("last_time")
    public long last_time;

    @SerializedName("smart_hardware_v1")
    public ArrayList<SmartProductItem> smartProductList;

    public static class SmartProductItem implements Serializable{

        public SmartProductItem() {
        }

        /**
         * Fills only desc, picModel and type, so model and name stay null.
         */
        public SmartProductItem(String desc, String picModel, String type) {
            this.desc = desc;
            this.picModel = picModel;
            this.type = type;
        }

        @SerializedName("desc")
        public String desc;

        @SerializedName("pic_model")
        public String picModel;

        @SerializedName("type")
        public String type;

        @SerializedName("model")
        public String model;

        @SerializedName("name")
        public String name;

    }
}
