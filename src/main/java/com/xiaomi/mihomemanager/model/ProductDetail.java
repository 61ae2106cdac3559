/*
 * Models a product detail response: product info, gallery entries, buy options grouped by
 * property, goods tied to property ids, tabbed description content, activities as raw JSON and a
 * QR code string. Option and goods properties are matched by string id, and COLOR_PROPERTY_ID
 * marks the color group. The static classes at the end have constructors for building in code.
 * They group goods under a main property value and wrap brief, tab, content and comment items for
 * a multi-type list adapter.
 */
package com.xiaomi.mihomemanager.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ProductDetail {

    /**
     * A property counts as color only when prop_cfg_id equals this string exactly; both
     * isColorProperty methods compare against it.
     */
    public static final String COLOR_PROPERTY_ID = "2";
    /**
     * String form of Integer.MAX_VALUE, "2147483647".
     */
    public static final String DEFAULT_BANNER_PROP_ID = String.valueOf(Integer.MAX_VALUE);

    public ProductInfo product_info;

    public List<GalleryInfo> gallery_view;

    public List<BuyOption> buy_option;

    public List<GoodInfo> goods_info;

    public ViewContent view_content;

    /**
     * Kept as a raw JsonObject, so its shape is not fixed by a class.
     */
    public JsonObject activities;
    public String qrcode;

    /**
     * This and the following classes up to ImageViewInfo are non-static inner classes, so each
     * instance is tied to an enclosing ProductDetail.
     */
    public class ProductInfo {
        public String product_id;
        public String name;
        public String price;
        public List<String> sell_point_desc;
        public String product_desc;
        public List<String> goods_list;
    }

    public class GalleryInfo {
        public String type;
        public String img_url;

        /**
         * Calling equals on the literal means a null type just returns false.
         */
        public boolean isImg() {
            return "img".equals(type);
        }
    }

    public class BuyOption {
        public String prop_cfg_id;

        public String name;

        public List<GoodPropertyDesc> list;

        public boolean isColorProperty() {
            return COLOR_PROPERTY_ID.equals(prop_cfg_id);
        }
    }

    public class GoodPropertyDesc {
        public String prop_value_id;
        public String name;
        public String prop_desc;
        public String icon_img;
        public String icon_color;
    }

    public class GoodInfo {
        public String goods_id;
        public String name;
        public String img_url;
        public String price;
        public String market_price;
        public boolean is_sale;
        public boolean is_stock;
        public boolean is_show_reduce_price;

        /**
         * Each pair names a property config and a value using the same ids as BuyOption and
         * GoodPropertyDesc.
         */
        public List<GoodPropertyId> prop_list;
    }

    public class GoodPropertyId {
        public String prop_cfg_id;
        public String prop_value_id;

        public boolean isColorProperty() {
            return COLOR_PROPERTY_ID.equals(prop_cfg_id);
        }
    }

    public class ViewContent {
        public String view_type;
        public String show_type;
        public List<TabInfo> desc_tabs_view;
    }

    public class TabInfo {
        public String name;
        public List<ViewInfo> tab_content;
    }

    public class ViewInfo implements MultiItemEntity {

        public static final int TYPE_TEXT = 1;
        public static final int TYPE_IMG = 2;

        /**
         * Private with no setter, so it is set only by reflection-based parsing such as Gson.
         */
        private String view_type;
        public TextViewInfo text_view;
        public ImageViewInfo plain_view;

        /**
         * "plain_view" maps to TYPE_IMG, and any other value, null included, maps to TYPE_TEXT.
         * isImgType uses the same test, so the two always agree.
         */
        @Override
        public int getItemType() {
            return "plain_view".equals(view_type) ? TYPE_IMG : TYPE_TEXT;
        }

        public boolean isImgType() {
            return "plain_view".equals(view_type);
        }
    }

    public class TextViewInfo {
        public String title;
        public String desc;
    }

    public class ImageViewInfo {
        public String img;
        public String title;
        public String content;
        public int w;
        public int h;
    }

    public static class GoodSimpleInfoListWrapper {
        public String img_url;
        public String main_prop_value_name;
        public String prop_icon_img;
        public String prop_icon_color;
        /**
         * Set only by createDefault, so wrappers made with the constructor report false.
         */
        private boolean isDefault;
        /**
         * Final and created empty; callers add goods to it but cannot replace it.
         */
        public final List<GoodSimpleInfoWrapper> goodList = new ArrayList<>();
        public String main_prop_cfg_id;
        public String main_prop_value_id;

        public GoodSimpleInfoListWrapper(String cfgId, String valueId, String imgUrl) {
            this.main_prop_cfg_id = cfgId;
            this.main_prop_value_id = valueId;
            this.img_url = imgUrl;
        }

        public boolean isDefault() {
            return isDefault;
        }

        /**
         * Builds a wrapper with empty config and value ids and only an image, flagged so isDefault
         * returns true.
         */
        public static GoodSimpleInfoListWrapper createDefault(String img) {
            GoodSimpleInfoListWrapper defWrapper = new GoodSimpleInfoListWrapper("", "", img);
            defWrapper.isDefault = true;
            return defWrapper;
        }
    }

    public static class GoodSimpleInfoWrapper {
        public String img_url;
        public final List<String> sub_prop_desc = new ArrayList<>();
        public String price;
        public String market_price;

        public boolean has_main_prop;

        public GoodSimpleInfoWrapper(String imgUrl, String price, String marketPrice) {
            this.img_url = imgUrl;
            this.price = price;
            this.market_price = marketPrice;
        }
    }

    public static class ProductBriefWrapper {
        public ProductBriefWrapper(List<String> desc, JsonObject obj) {
            this.sell_point_desc = desc;
            this.activities = obj;
        }

        public List<String> sell_point_desc;
        public JsonObject activities;
    }

    /**
     * Holds any item data as an Object along with its row type; callers must cast getData's result
     * to match getItemType.
     */
    public static class ProductAdapterItemWrapper implements MultiItemEntity {
        public static final int TYPE_BRIEF = 0;
        public static final int TYPE_INTRODUCE_TAB = 1;
        public static final int TYPE_INTRODUCE_CONTENT = 2;
        public static final int TYPE_COMMENT = 3;

        private int type;
        private Object data;

        public ProductAdapterItemWrapper(int type, Object o) {
            this.type = type;
            this.data = o;
        }

        @Override
        public int getItemType() {
            return type;
        }

        public Object getData() {
            return data;
        }
    }
}
