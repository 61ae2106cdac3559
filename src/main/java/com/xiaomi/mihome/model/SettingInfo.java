/*
 * fastjson-mapped record with package-name strings (key package), desc/model pairs (key
 * smart_hardware) and a long last_time.
 */
package com.xiaomi.mihome.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class SettingInfo {
    @JSONField(name = "package")
    public ArrayList<String> packageList;

    @JSONField(name = "smart_hardware")
    public ArrayList<SmartProductItem> smartProductList;

    @JSONField(name = "last_time")
    public long last_time;

    /**
     * Static nested class, so instances need no enclosing SettingInfo; the empty constructor
     * serves fastjson and the two-argument one builds entries directly.
     */
    public static class SmartProductItem {
        @JSONField(name = "desc")
        public String desc;

        @JSONField(name = "model")
        public String model;

        public SmartProductItem(){
        }

        public SmartProductItem(String desc, String model){
            this.desc = desc;
            this.model = model;
        }
    }


}
