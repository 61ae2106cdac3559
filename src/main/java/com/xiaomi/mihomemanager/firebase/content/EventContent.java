/*
 * Shared string constants for analytics. They cover the six event names FirebaseManager logs, the
 * public parameter keys FirebaseUtils adds to every event, and the business keys Track.Builder
 * writes. Upload time is added only when the map does not already have it. Both pageView and
 * stayTime in Track.Builder write the PAGE_VIEW business key.
 */
package com.xiaomi.mihomemanager.firebase.content;

public class EventContent {

    /**
     * Default collection state, read only when a FirebaseUtils is constructed; to change an
     * existing instance, call FirebaseManager.open.
     */
    public static boolean isOpen = false;

    /**
     * One name for each event method of FbEventInterface; FirebaseManager passes it to
     * FirebaseUtils.event, which ignores an empty name.
     */
    public static class EventName {
        public static final String EVENT_CLICK = "ms_click";
        public static final String EVENT_EXPOSE = "ms_expose";
        public static final String EVENT_VIEW = "ms_view";
        public static final String EVENT_MONITOR = "ms_monitor";
        /**
         * The launch event is the only one logged right after the per-launch user mark is
         * refreshed.
         */
        public static final String EVENT_LAUNCH = "ms_launch";
        public static final String EVENT_EXIT = "ms_exit";
    }


    /**
     * 公共参数
     */
    public static class PublicParameter {
        /**
         * 产品标识，用以区分品牌的不同机型。如Redmi Note 4X(cancro)，Redmi 5(rosy)，MI 5C(capricorn)等
         */
        public static final String PRODUCT_CODE = "ms_p_product_code";
        /**
         * 市场名称，如小米5，红米Note4等
         */
        public static final String MARKET_NAME = "ms_p_product_name";
        /**
         * 设备当前定位时的所在国家，值为你所在的国家的缩写。
         * 例如：中国返回CN，印度返回IN。印度尼西亚返回ID。瑞士返回CH。
         * 实时计算的，时区时差
         */
        public static final String LOCATION = "ms_p_location";
        /**
         * 手机目前的系统语言和国家代码
         */
        public static final String LANGUAGE = "ms_p_language";
        /**
         * 渠道，区分企业还是内部测试
         */
        public static final String CHANNEL = "ms_p_channel";
        /**
         * 请求 IP 地址。
         */
        public static final String IP = "ms_p_store_ip";
        /**
         * APP 版本号
         */
        public static final String APP_VERSION = "ms_p_app_version";
        /**
         * Android版本
         */
        public static final String ANDROID_VERSION = "ms_p_android_version";
        /**
         * miui版本，SYSTEM_VERSION
         */
        public static final String MIUI_VERSION = "ms_p_miui_version";
        /**
         * 用户的设备标识
         */
        public static final String IMEI = "ms_p_imei";
        /**
         *用户的设备标识
         */
        public static final String SN = "ms_p_sn";
        /**
         * 用户标识，当前使用UUID进行标记
         */
        public static final String EXP_MARK = "ms_p_exp_mark";
        /**
         * 事件上传的时间,与Android系统的：System.currentTimeInMillis保持Utc
         */
        public static final String UPLOAD_TIME = "ms_p_upload_time";
        /**
         * 设备类型
         */
        public static final String DEVICES = "ms_p_device";
    }


    /**
     * TIP 上报
     */
    public static class BusinessParameter {
        /**
         * 上报导航栏的页面
         */
        public static final String TIP = "ms_b_tip";

        /**
         * 页面的页面停留时长
         */
        public static final String PAGE_VIEW = "ms_b_pv";
        /**
         * 页面的类名
         */
        public static final String PAGE_CLASS = "ms_b_page_class";
        /**
         * 页面的名字
         */
        public static final String PAGE_NAME = "ms_b_page_name";

        /**
         * 手动埋点的按钮
         */
        public static final String ELEMENT_NAME = "ms_b_element_name";

        /**
         * 点击元素的链接
         */
        public static final String LINK = "ms_b_link";

    }


}
