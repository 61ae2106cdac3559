/*
 * Holds the app's shared strings: local storage paths, server base URLs, relative endpoint paths,
 * and keys for intents, preferences, stored data and settings. Most fields are string literals,
 * which the compiler inlines into callers. The storage paths and the region-based base URLs are
 * instead computed when the class initializes, so the first read of any of them runs every static
 * initializer in textual order. Those initializers need shared storage, an application context and
 * a device region, so that first read must come after the application context exists. The nested
 * Intent and Prefence classes hold only literals and initialize apart from the outer class.
 */
package com.xiaomi.mihomemanager.utils;

import android.os.Environment;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.io.File;

public class Constant {

    public static final String SUFFIX = ".tmp";
    /**
     * Evaluated once at class load, so later changes in storage state are not seen. The trailing
     * separator lets callers append a name directly.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar;
    public static final String MM_PATH = "/mm_midemo/";

    /**
     * Built from PATH, so this is not a compile-time constant. Reading it forces class
     * initialization, which includes the RESOURCE_PATH block below.
     */
    public static final String DOWNLOAD_PATH = PATH + "/Download/";

    /**
     * Blank final that Java requires the static block below to assign exactly once. Every value it
     * can take ends in a slash.
     */
    public static final String RESOURCE_PATH;

    static {
        // Fall back to internal storage when external files dir is unavailable
        File externalFilesDir = MiHomeApp.getContext().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable. The fallback keeps
        // RESOURCE_PATH non-null, but the resource location can then differ from one run to the
        // next, depending on storage state at class load.
        if (externalFilesDir == null) {
            externalFilesDir = MiHomeApp.getContext().getFilesDir();
        }
        // For example, a files directory of /data/x/files gives /data/x/files/, so a resource name
        // can be concatenated without adding a separator.
        RESOURCE_PATH = externalFilesDir.getAbsolutePath() + "/";
    }

    /**
     * Relative paths with no leading slash, meant to follow a base that ends in a slash.
     */
    public static final String CONTENT20 = "app/content20";
    public static final String CONTENT30 = "app/MobileContent";
    public static final String MIPHONE = "MiPhone";
    public static final String SHOW_INFO_DATA = "info_data";
    public static final String SHOW_REGION = "show_region";
    public static final String SHOW_MODEL = "show_model";
    public static final String COMPARE_INFO_DATA = "compare_data";
    public static final String SOURCE = "mipad";
    public static final String APP_POS_DEBUG = "http://app.men.test.mi.com/";
    public static final String APP_POS_RELEASE = "https://app.men.mi.com/";
    public static final String APP_REQUESTTIME = "/app/requesttime";
    public static final String TEST_DOMAIN_APP_MIHOMEAPI = "http://api.test.mi.com/mishow/api/";
    public static final String OAID_HOST_TEST = "http://10.38.164.188/";
    public static final String FORMAL_DOMAIN_APP_MIHOMEAPI_TEST = "http://api.mishow.test.mi.com/";
    public static final String FORMAL_DOMAIN_APP_MIHOMEAPI_OVERSEA_TEST = "http://api.test.mi.com/mishow-abroad/api/";

    public static final String FORMAL_DOMAIN_APP_MIHOMEAPI = "https://api.mishow.mi.com/";
    /**
     * Computed at class initialization: the value of Device.getRegion() is lower-cased with the
     * default locale and appended as one path segment, so a region of IN yields the formal domain
     * followed by in/. A region change after class load is not reflected, and a null region makes
     * class initialization fail.
     */
    public static final String MISHOW_BASE_API = FORMAL_DOMAIN_APP_MIHOMEAPI + Device.getRegion().toLowerCase() + "/";

    public static final String FORMAL_DOMAIN_APP_NEW_MIHOMEAPI = "https://cn-gw.zg.mi.com/mishow/api/";
    /**
     * Uses the same region-suffix scheme as MISHOW_BASE_API on another host. Each of the three
     * base fields calls Device.getRegion() separately during the same initialization.
     */
    public static final String MISHOW_BASE_NEW_API = FORMAL_DOMAIN_APP_NEW_MIHOMEAPI + Device.getRegion().toLowerCase() + "/";

    public static final String OVERSEAS_FORMAL_DOMAIN_APP_NEW_MIHOMEAPI = "https://sgp-api.buy.mi.com/mishow/api/";
    /**
     * The overseas variant of the region-suffixed base. It also ends in a slash, so the relative
     * paths below attach directly.
     */
    public static final String OVERSEAS_MISHOW_BASE_NEW_API = OVERSEAS_FORMAL_DOMAIN_APP_NEW_MIHOMEAPI + Device.getRegion().toLowerCase() + "/";

    /**
     * From here on, endpoint paths have no leading slash, so each fits straight after any base URL
     * above that ends in a slash.
     */
    public static final String HPONE_COMPARE_LIST = "phone/models/get-compare-list";//合作机型对比列表
    public static final String NEW_PHONE_COMPARE ="phone/models/compare"; // 合作机型对比
    public static final String OVERSEA_HPONE_COMPARE_LIST ="phone/models/compareList"; //海外合作机型拉取列表接口
    public static final String OVERSEA_NEW_PHONE_COMPARE ="phone/models/compareDetail"; //海外 合作机型对比功能
    public static final String OAID_HOST = "https://api-external.g.mi.com/";
    public static final String OAID_URL = "contentapi/external/yuanshen/whitelist/update";
    /**
     * Both operands are literals, so this is a compile-time constant folded by the compiler. The
     * host's trailing slash and the path's missing leading slash leave exactly one separator
     * between them.
     */
    public static final String OAID_API = OAID_HOST + OAID_URL;

    /**
     * Only the relative path is defined here; no full URL is prebuilt for it the way OAID_API is.
     */
    public static final String OAID_URL_TEST = "contentadmin_2/api/yuanshen_white_list/update_oaid";


    public static final String DOWNLOAD_COMPLETED = "download_completed";

    public static final String VIDEO_DOWNLOAD_COMPELETED = "video download compeleted";

    public static final String AssetHtml = "setting.html";

    /**
     * These are keys, not URLs. The string value, not the field name, is what gets stored or
     * matched, so editing a value means data or messages written under the old value are no longer
     * found.
     */
    public static final String SETTING_DATA = "settings_data";
    public static final String USER_TOUCH_ICON = "user touch icon";
    public static final String EXTRA_DISPLAY_ACTIVITY = "extra_display_activity";
    public static final String MIUI_HOME = "com.miui.home";
    public static final String MIUI_HOME_ACTION = "com.xiaomi.mihomemanager.clearMiuiHome";
    public static final String EXTRA_TEST_ENVIRONMENT = "extra_test_environment";
    public static final String EXPERICE_TIME = "experience_time";
    public static final String POWER_ON_TIME = "power_on_time";
    public static final String POWER_OFF_TIME = "power_off_time";
    public static final String POWER_ON_DATE = "power_on_date";
    public static final String VERSION_UPDATE = "phone/version/get-version";//版本更新
    public static final String PHONE_DEPARTMENT_LIST = "phone/department/list";//获取部门
    public static final String SYNC_CONTENT= "phone/content/sync";//获取系列产品
    public static final String PHONE_DETAIL = "phone/models/detail";//获取机型详情
    public static final String PHONE_SYNC_CONTENT = "phone/models/moreDetail";
    public static final String PHONE_COMPARE_LIST = "phone/compare";//获取对比机型
    public static final String PHONE_COMPARE_WITH = "phone/comparewith";//获取对比详情
    public static final String PHONE_COMPARE_PARAM = "phone/param";//获取参数项
    public static final String ORG_ID = "MI0102";
    /**
     * Each stored-data key must stay distinct from the others. Two fields sharing a value would
     * read and overwrite the same entry.
     */
    public static final String MAIN_LOCAL_DATA = "main_local_data";
    public static final String MAIN_SELLING_LOCAL_DATA = "main_selling_local_data";
    public static final String MAIN_SELLING_PAD_LOCAL_DATA = "main_selling_pad_local_data";
    public static final String MAIN_COMPARE_LOCAL_DATA = "main_compare_local_data";
    public static final String MAIN_COMPARELIST_LOCAL_DATA = "main_comparelist_local_data";
    public static final String MAIN_TAB_LOCAL_DATA = "main_tab_local_data";
    public static final String MAIN_PHONE_LOCAL_DATA = "main_phone_local_data";
    public static final String MAIN_PREINSTALL_LOCAL_DATA = "main_preinstall_local_data";
    public static final String MAIN_PREINSTALL_LOCAL_DATA_NEW = "main_preinstall_local_data_new";
    public static final String MAIN_APP_VERSION = "main_app_version";
    public static final String MODEL_CHECK = "phone/models/check";
    public static final String PHONE_IS_OPEN_PREINSTALL = "phone/models/ifOpenPreInstalledProtect";

    public static final String MOBILE_PRICE = "app/mobileprice";
    public static final String BEHAVIOR_UPLOAD = "sync/behavior";
    public static final String CART_CREATE = "cart/create";
    public static final String CART_UPDATE = "cart/update";
    public static final String CART_FLUSH = "cart/flush";
    public static final String CART_SUBMIT = "cart/submit";
    public static final String CART_INFO = "cart/info";
    public static final String CART_SAVE_CUSTOMER = "cart/saveCustomer";
    public static final String SYNC_MOBILE = "app/syncmobile";
    public static final String CART_ADD = "cart/add";
    public static final String CART_DELETE = "cart/delete";
    public static final String CART_SELECT = "cart/select";
    public static final String PHONE_COMPARE = "app/synccompare";
    public static final String GET_SERIES = "series/getList";//获取系列平板
    public static final String GET_SUIT_SERIES = "series/getSuitList";
    public static final String GET_PRODUCT_DETAIL = "miot/productinfo";
    public static final String MISHOW_VERSION = "app/getMishowVersion";

    /**
     * Tablet counterparts of the phone endpoints above, in the same relative-path form. Each has
     * its own route prefix, so the two sets never collide.
     */
    public static final String PAD_VERSION_UPDATE = "pad/version/get-version";//平板版本更新
    public static final String PAD_DEPARTMENT_LIST = "pad/department/list";//获取部门
    public static final String PAD_SYNC_CONTENT = "pad/content/sync";//获取系列产品
    public static final String PAD_DETAIL = "pad/models/detail";//获取机型详情
    public static final String PAD_COMPARE_LIST = "pad/models/get-compare-list";//获取对比机型
    public static final String PAD_COMPARE= "pad/models/compare";//获取对比详情
    public static final String PAD_MODEL_CHECK = "pad/models/check";

    public static final String REQUEST_COST = "request_cost";
    public static final String REQUEST_TIME = "request_time";

    /**
     * Inside Constant, this name shadows android.content.Intent, so any code in this class that
     * needs the platform Intent must use its full name. Its literal fields are inlined, so reading
     * them initializes neither class.
     */
    public static class Intent {
        public static final String EXTRA_DEMO_IMAGES = "extra_demo_images";
        public static final String EXTRA_PRODUCT_ID_1 = "extra_product_id_1";
        public static final String EXTRA_PRODUCT_ID_2 = "extra_product_id_2";
        public static final String EXTRA_VIDEO_BUTTON_INFO = "extra_video_button_info";
        public static final String EXTRA_MORE_PAGE_INFO = "extra_more_page_info";
        public static final String EXTRA_MENU_PAGE_INFO = "extra_menu_page_info";
        public static final String EXTRA_DATA_ITEM = "extra_data_item";
        public static final String EXTRA_DATA_20 = "extra_data_20";
        public static final String EXTRA_DATA_30 = "extra_data_30";
        public static final String EXTRA_FLAG_30 = "extra_flag_30";
        public static final String EXTRA_HOME_PAGE_INFO = "extra_home_page_info";
        public static final String EXTRA_IS_FROM_BOOT = "extra_is_from_boot";
        public static final String EXTRA_PAD_SERIES_ID = "extra_data_series_id";
        public static final String EXTRA_PAD_SERIES_NAME = "extra_data_series_name";
        public static final String EXTRA_PAD_SERIES_DETAIL_NAME = "extra_data_series_detail_name";
        public static final String EXTRA_PAD_SERIES_DETAIL_INFO = "extra_data_series_detail_info";
        public static final String EXTRA_PAD_CART_ID = "extra_pad_cart_id";
    }

    /**
     * Values here are inlined into callers at compile time. A changed value reaches a caller only
     * after that caller is recompiled, and preferences saved under the old key stay unread.
     */
    public static class Prefence {
        public static final String PREF_APP_LOCK = "pref_app_lock";
        public static final String PREF_PERMISSION_GROUP = "pref_permission_group";
        public static final String PREF_USER_NAME = "pref_user_name";
        public static final String PREF_SHOW_ETICKET = "pref_show_eticket";
        public static final String PREF_USER_ICON = "pref_user_icon";
        public static final String PREF_CLEAR_LOCK = "pref_clear_lock";
        public static final String PREF_STATUS_BAR_ENABLE = "pref_status_bar_enable";
        public static final String PREF_USER_ID = "pref_user_id";
        public static final String PREF_ORG_ID = "pref_org_id";
        /**
         * Preference keys are case-sensitive, so this mixed-case value must be used exactly as
         * written everywhere it is read or written.
         */
        public static final String PREF_PROHIBIT_LOCK_SCREEN = "Pref_Prohibit_Lock_screen";
        public static final String PREF_ORG_NAME = "pref_org_name";
        public static final String CRASH_UPLOAD = "crash_upload";
        public static final String MISHOW_INSTALLED = "mishow_installed";
        public static final String SET_UNLOAD = "set_unload";
        public static final String LOOP_POWER_ON = "loop_power_on";
        public static final String DISABLE_SECURITY_BY_MISHOW = "disable_security_by_mishow";
        public static final String PREF_SHOW_PAY = "pref_show_pay";
        public static final String PREF_SHOW_MJ_DEVICE_IMG = "pref_show_mj_device_img";
        public static final String PREF_SHOW_MJ_DEVICE_MODEL = "pref_show_mj_device_model";
        public static final String PREF_SHOW_MJ_DEVICE_DID = "pref_show_mj_device_did";
        public static final String PREF_SHOW_MJ_DEVICE_NAME = "pref_show_mj_device_name";
        public static final String PREF_SHOW_MJ_DEVICE_SKU = "pref_show_mj_device_sku";
        public static final String PREF_XIAOMI_ACCOUNT_USER_TOKEN = "pref_xiaomi_account_user_token";
        public static final String LUMINANCE_AUTHORITY = "luminance_authority";


    }

    public static final String CHARGE_STATUS = "vendor.charge.mishow.ctl";
    public static final String OVERSEA_CHANNEL = "oversea_channel";

    public static final String SYS_ACTIVATE = "persist.sys.ent_activated";
    public static final String HIDE_GESTURE_LINE = "hide_gesture_line";
    public static final String SHOULDER_KEY_VISIBLE = "shoulder_key_visibile";

    public static final String PREF_NEW_DETAILS = "pref_new_details";
    public static final String SYSDATE_TIME = "sysdata_time";
    public static final String PREF_NEW_VERSION = "pref_new_version";
    public static final String PREF_NEW_SCREEN_DATA = "pref_new_screen_data";
    /**
     * A separate version path from VERSION_UPDATE and PAD_VERSION_UPDATE, under the app/ prefix
     * instead of phone/ or pad/.
     */
    public static final String CHECK_UPDATE = "app/syncversion";

    /**
     * Endpoint paths sharing the miot/ prefix with GET_PRODUCT_DETAIL, kept relative like the rest
     * so they can follow whichever base URL a caller picks.
     */
    public static final String MIOT_COMMENTS = "miot/comments";
    public static final String MIOT_COMMENTS_TAGS = "miot/commenttags";
    public static final String MIOT_DEVICES = "miot/devices";
    public static final String MIOT_DEVICES_LIST = "miot/devicelist";
    public static final String MIOT_CATEGORY = "miot/categorys";
    public static final String MIOT_PRODUCT_SIMPLE = "miot/productsimple";

}
