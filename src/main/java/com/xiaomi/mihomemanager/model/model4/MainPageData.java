/*
 * Gson model of a main page payload plus the row types a multi-type list is built from. JSON
 * supplies banner and background URLs, a parameters string, the screen fields (direction,
 * interval, type, URL list), a comparison model id, and two row lists, salePoints and
 * outerAdapter. Every row type extends MainItemWrapper, which returns the itemType its constructor
 * assigns, so a row's layout is fixed when it is created. Param, Statement, ImageTitle and
 * TextTitle have no annotations and are built in code.
 */
package com.xiaomi.mihomemanager.model.model4;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MainPageData {
    public static final int TYPE_IMAGE_TITLE = 0;
    public static final int TYPE_SELLING_POINT = 1;
    public static final int TYPE_IOT_POINT = 2;
    public static final int TYPE_TEXT_TITLE = 3;
    public static final int TYPE_TEXT_PARAM = 4;
    public static final int TYPE_STATEMENT = 5;
    @SerializedName("bannerUrl")
    public String bannerUrl;
    /**
     * The whole "parameters" value is one String; turning it into Param rows is left to the
     * caller.
     */
    @SerializedName("parameters")
    public String params;
    @SerializedName("screenDirection")
    public int screenDirection;
    @SerializedName("screenInterval")
    public int screenInterval;
    @SerializedName("screenType")
    public int screenType;
    @SerializedName("indexUrl")
    public String mainBg;
    @SerializedName("contrastModel")
    public int contrastModel;
    @SerializedName("screenUrl")
    public List<String> screenUrlList;
    /**
     * Parsed as SellingPoint, so each element runs its no-arg constructor under Gson and reports
     * TYPE_SELLING_POINT.
     */
    @SerializedName("salePoints")
    public List<SellingPoint> sellingPonits;
    @SerializedName("outerAdapter")
    public List<OutAdapter> outerAdapter;


    /**
     * Holds a title image URL and a list of rows of one MainItemWrapper subtype; the bound
     * guarantees each item has an item type. No field in this class uses it.
     */
    public static class MultiItemPoint<T extends MainItemWrapper> {
        @SerializedName("url")
        public String titleUrl;
        @SerializedName("items")
        public List<T> data;

        public MultiItemPoint(String titleUrl, List<T> data) {
            this.titleUrl = titleUrl;
            this.data = data;
        }
    }

    public static class SellingPoint extends MainItemWrapper {
        @SerializedName("title")
        public String title;
        @SerializedName("pages")
        public List<SpData> pages;
        @SerializedName("subtitle")
        public String content;
        /**
         * This JSON "type" is separate from itemType; getItemType ignores it and keeps returning
         * TYPE_SELLING_POINT.
         */
        @SerializedName("type")
        public int type;
        @SerializedName("url")
        public String imageUrl;
        /**
         * Read from the JSON key "sorts" as an int and defaults to 0 when absent.
         */
        @SerializedName("sorts")
        public int sort;

        /**
         * Gson calls a no-arg constructor when one exists, so every parsed selling point gets its
         * item type here.
         */
        public SellingPoint() {
            itemType = TYPE_SELLING_POINT;
        }
    }

    public static class OutAdapter  extends MainItemWrapper {
        @SerializedName("title")
        public String title;
        /**
         * Pages use the shared SpData type, whose own getItemType separates image pages from the
         * rest.
         */
        @SerializedName("pages")
        public List<SpData> pages;
        @SerializedName("content")
        public String content;
        @SerializedName("type")
        public int type;
        @SerializedName("url")
        public String imageUrl;
        @SerializedName("sorts")
        public int sort;

        /**
         * Same as SellingPoint, but parsed entries report TYPE_IOT_POINT; the body text is read
         * from "content", not "subtitle".
         */
        public OutAdapter() {
            itemType = TYPE_IOT_POINT;
        }
    }

    public static class Param extends MainItemWrapper {
        public String param;

        public Param(String param) {
            this.param = param;
            itemType = TYPE_TEXT_PARAM;
        }
    }

    public static class Statement extends MainItemWrapper {
        public String title;
        public String content;

        public Statement(String title, String content) {
            this.title = title;
            this.content = content;
            itemType = TYPE_STATEMENT;
        }
    }

    /**
     * itemType defaults to 0, which equals TYPE_IMAGE_TITLE. Every subclass constructor here sets
     * it explicitly, so a new subclass must do the same or it will render as an image title.
     */
    public static class MainItemWrapper implements MultiItemEntity {
        protected int itemType;

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    public static class ImageTitle extends MainItemWrapper {
        public String imgUrl;

        /**
         * Leaves imgUrl null, for rows whose image is assigned later.
         */
        public ImageTitle() {
            itemType = TYPE_IMAGE_TITLE;
        }

        public ImageTitle(String path) {
            imgUrl = path;
            itemType = TYPE_IMAGE_TITLE;
        }
    }

    public static class TextTitle extends MainItemWrapper {
        public String text;

        public TextTitle(String text) {
            this.text = text;
            itemType = TYPE_TEXT_TITLE;
        }
    }

}
