/*
 * Gson model of a pad main page payload plus the row types its multi-type list uses. JSON fills
 * banner, background, video and experience URLs, the screen fields, salePoints and a "features"
 * block. Every row extends MainItemWrapper, and its constructor fixes itemType to one of eight
 * TYPE_* values (0 to 7). Param, Statement, ImageTitle, TextTitle, Video and SellingPointItem are
 * built in code, so the list is parsed rows plus rows assembled from plain fields such as params,
 * videoPic and videoUrl.
 */
package com.xiaomi.mihomemanager.model.model4;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PadMainPageData {
    public static final int TYPE_IMAGE_TITLE = 0;
    public static final int TYPE_SELLING_POINT = 1;
    public static final int TYPE_MIUI_POINT = 2;
    public static final int TYPE_TEXT_TITLE = 3;
    public static final int TYPE_TEXT_PARAM = 4;
    /**
     * Type of SellingPointItem, the row that groups several selling points together.
     */
    public static final int TYPE_SELLING_POINT_ITEM = 5;
    public static final int TYPE_STATEMENT = 6;
    /**
     * Type of the Video row, built from the videoPic and videoUrl fields.
     */
    public static final int TYPE_VIDEO = 7;
    @SerializedName("bannerUrl")
    public String bannerUrl;
    /**
     * The whole "parameters" value is a single String; this class does not split it into rows.
     */
    @SerializedName("parameters")
    public String params;
    @SerializedName("screenDirection")
    public int screenDirection;
    @SerializedName("screenInterval")
    public int screenInterval;
    @SerializedName("screenType")
    public int screenType;
    @SerializedName("videoUrl")
    public String videoUrl;
    @SerializedName("videoPic")
    public String videoPic;
    @SerializedName("indexUrl")
    public String mainBg;
    @SerializedName("contrastModel")
    public int contrastModel;
    @SerializedName("screenUrl")
    public List<String> screenUrlList;
    @SerializedName("salePoints")
    public List<SellingPoint> sellingPonits;
    /**
     * The generic argument sits in the field declaration, so Gson parses each item as Feature.
     * Each item runs Feature's no-arg constructor and gets TYPE_MIUI_POINT. MultiItemPoint itself
     * has no no-arg constructor, so Gson builds it without running one and then sets its fields.
     */
    @SerializedName("features")
    public MultiItemPoint<Feature> miuiPoints;
    @SerializedName("experienceUrl")
    public String experienceUrl;


    /**
     * Wraps a title image URL and a list of rows of one MainItemWrapper subtype; the JSON gives
     * the URL as "url" and the list as "items".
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
         * This JSON "type" is separate from itemType and does not affect getItemType.
         */
        @SerializedName("type")
        public int type;
        @SerializedName("url")
        public String imageUrl;
        @SerializedName("sorts")
        public int sort;

        /**
         * Runs under Gson as well, so parsed selling points always report TYPE_SELLING_POINT.
         */
        public SellingPoint() {
            itemType = TYPE_SELLING_POINT;
        }
    }

    public static class Feature  extends MainItemWrapper {
        @SerializedName("title")
        public String title;
        @SerializedName("pages")
        public List<SpData> pages;
        @SerializedName("content")
        public String content;
        @SerializedName("type")
        public int type;
        /**
         * Unlike SellingPoint, whose image key is "url", a feature reads its image from the JSON
         * key "imageUrl".
         */
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("sorts")
        public int sort;

        public Feature() {
            itemType = TYPE_MIUI_POINT;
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
     * itemType defaults to 0, which equals TYPE_IMAGE_TITLE; every subclass constructor in this
     * class sets it, and a new subclass must too.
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

    public static class Video extends MainItemWrapper {
        public String videoPic;
        public String videoUrl;

        public Video(String videoPic, String videoUrl) {
            this.videoPic = videoPic;
            this.videoUrl = videoUrl;
            itemType = TYPE_VIDEO;
        }
    }


    /**
     * One row holding several selling points; the caller decides how the salePoints list is split
     * among these rows.
     */
    public static class SellingPointItem extends MainItemWrapper {
        public List<SellingPoint> sellingpoint;

        public SellingPointItem(List<SellingPoint> sellingpoint) {
            this.sellingpoint = sellingpoint;
            itemType = TYPE_SELLING_POINT_ITEM;
        }
    }

}
