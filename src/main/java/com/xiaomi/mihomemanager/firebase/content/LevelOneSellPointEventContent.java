/*
 * Tip values for the first-level selling point page view, item click, item exposure and going to
 * MIUI, plus parameter keys for the tab state and the item position.
 */
package com.xiaomi.mihomemanager.firebase.content;

/**
 * 一级卖点相关事件打点
 */
public class LevelOneSellPointEventContent {

    public static class TipEvent {
        /**
         * 相机一级卖点页面pv
         */
        public static final String TIP_PV = "ms_firstpageview";


        /**
         * 前进MIUI
         */
        public static final String TIP_GOTO_MIUI = "ms_gotomiui";

        /**
         * 点击一级卖点
         * 点击一级卖点顶部tab
         */
        public static final String TIP_ITEM_CLICK = "ms_kspclick";


        /**
         * 曝光一级卖点
         * 曝光一级卖点顶部tab
         */
        public static final String TIP_EXPOSE= "ms_kspexpose";
    }


    /**
     * KEY_POSITION holds the same string as the second-level position key, so both levels report
     * position under one key.
     */
    public static class BusinessParameter {

        /**
         * 卖点tab
         */
        public static final String KEY_STATE = "ms_b_state";

        /**
         * 一级卖点的position
         */
        public static final String KEY_POSITION = "ms_b_position";
    }
}
