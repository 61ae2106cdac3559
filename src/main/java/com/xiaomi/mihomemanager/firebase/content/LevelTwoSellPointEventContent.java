/*
 * Tip values for the second-level selling point page view and its exit, plus the key for the item
 * position.
 */
package com.xiaomi.mihomemanager.firebase.content;

/**
 * 二级卖点相关事件打点
 */
public class LevelTwoSellPointEventContent {
    public static class TipEvent {
        /**
         * 相机二级卖点页面pv
         */
        public static final String TIP_PV = "ms_kspdetailview";

        /**
         * 退出二级卖点
         * 点击返回箭头
         */
        public static final String TIP_ITEM_EXIT = "ms_kspdetailexit";
    }

    /**
     * Uses the same key string as the first-level position key.
     */
    public static class BusinessParameter {

        /**
         * 二级卖点的position
         */
        public static final String KEY_POSITION = "ms_b_position";
    }
}
