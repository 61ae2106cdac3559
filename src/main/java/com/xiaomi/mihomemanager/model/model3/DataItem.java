/*
 * Gson-mapped node of a tree of display entries. Each node carries title, icon, colour and
 * background strings, and may hold child nodes in its "data" list, so a nested menu is one
 * DataItem tree. Every scalar, including sort and level, arrives as a String, so ordering or
 * numeric use needs parsing by the caller.
 */
package com.xiaomi.mihomemanager.model.model3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataItem {
    @SerializedName("title")
    public String title;
    @SerializedName("source")
    public String source;
    @SerializedName("id")
    public String id;
    @SerializedName("icon")
    public String icon;
    @SerializedName("icon_selected")
    public String selectedIcon;
    @SerializedName("data")
    public List<DataItem> dataItemList;
    @SerializedName("type")
    public String type;
    @SerializedName("type_ext")
    public String typeExt;
    @SerializedName("color_notes")
    public String colorNotes;
    @SerializedName("sort")
    public String sort;
    @SerializedName("sub_title")
    public String subTitle;
    @SerializedName("level")
    public String level;
    @SerializedName("parent_id")
    public String parentId;
    @SerializedName("title_color_text")
    public String titleColor;
    @SerializedName("background_uri")
    public String backgroundUri;

    @SerializedName("picture")
    public List<Picture> pictures;

    public String parentTitle;

    public DataItem() {
    }

    /**
     * Builds a node by hand with only title and source set; children, icons and every other field
     * stay null.
     */
    public DataItem(String title, String source) {
        this.title = title;
        this.source = source;
    }

    /**
     * One picture entry of a node: a colour description with its swatch URI and the picture URI,
     * taken from the "picture" array.
     */
    public static class Picture {
        @SerializedName("color_desc")
        public String colorDesc;
        @SerializedName("color_uri")
        public String colorUri;
        @SerializedName("pic_uri")
        public String picUri;
    }

}
