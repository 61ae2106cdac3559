/*
 * Tip value for the home navigation page view; BusinessParameter defines no keys.
 */
package com.xiaomi.mihomemanager.firebase.content;

/**
 * 同一级场景入口的首页相关事件打点
 */
public class HomeEventContent {
    public static class TipEvent {

        /**
         * 首页导航浏览pv
         */
        public static final String TIP_PV = "ms_homeview";
    }


    public static class BusinessParameter {

    }
}
