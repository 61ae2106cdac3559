/*
 * Tip values for the model comparison page: viewing it, selecting a phone, starting a comparison
 * and leaving, plus a key for the name of the selected model.
 */
package com.xiaomi.mihomemanager.firebase.content;

/**
 * 多机型对比
 */
public class ModelComparisonEventContent  {
    public static class TipEvent {
        /**
         * 多机型对比页面pv
         */
        public static final String TIP_PV = "ms_compareview";

        /**
         * 手机选择
         * 选定后点击
         */
        public static final String TIP_SELECT = "ms_compareldu";


        /**
         * 退出对比
         * 点击退出
         */
        public static final String TIP_BUTTON_EXIT= "ms_compareexit";

        /**
         * 开始对比
         * 点击开始对比
         */
        public static final String TIP_BUTTON_COMPARE  = "ms_compare";

    }
    /**
     * COMPARISON_NAME is the only business key defined here.
     */
    public static class BusinessParameter {
        /**
         * 选择的机型名称
         */
        public static final String COMPARISON_NAME = "ms_b_comparison_name";


    }
}
