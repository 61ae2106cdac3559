/*
 * Gson-mapped root of a content payload: a phone name plus a content object holding two lists of
 * DataItem trees, read from the JSON keys "home" and "menu".
 */
package com.xiaomi.mihomemanager.model.model3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataContent {

    @SerializedName("phoneName")
    public String phoneName;
    @SerializedName("content")
    public DataContentItem dataContentItem;

    public static class DataContentItem{
        @SerializedName("home")
        public List<DataItem> home;
        @SerializedName("menu")
        public List<DataItem> menu;
    }
}
