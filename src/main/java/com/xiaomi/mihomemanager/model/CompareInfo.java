/*
 * Gson-bound phone comparison data: a last time value, the current phone, default phone and
 * version pairs, and the phones that can be chosen. Each phone has a name, image, price, default
 * version and a list of versions.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CompareInfo {
    @SerializedName("last_time")
    public long last_time;
    @SerializedName("current_phone")
    public String current_phone;
    @SerializedName("default")
    public ArrayList<DefaultPhoneModel> defaultList;
    @SerializedName("phone_list")
    public ArrayList<PhoneListItem> phoneList;

    public class DefaultPhoneModel {

        @SerializedName("phone")
        public String phone;
        @SerializedName("version")
        public String version;

    }
    /**
     * Static, so Gson can create items without an enclosing CompareInfo instance.
     */
    public static class PhoneListItem {
        @SerializedName("name")
        public String name;

        @SerializedName("image")
        public String image;

        @SerializedName("price")
        public String price;

        @SerializedName("default_version")
        public String defaultVersion;

        /**
         * Each version is a free-form string map; LinkedHashMap keeps keys in insertion order,
         * which under Gson parsing is their order in the JSON.
         */
        @SerializedName("version_list")
        public ArrayList<LinkedHashMap<String, String>> versionList;
    }
}
