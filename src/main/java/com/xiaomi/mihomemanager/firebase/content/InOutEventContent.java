/*
 * Tip values for app wake-up, exit and total run time, and for leaving a demo and timing it;
 * BusinessParameter defines no keys.
 */
package com.xiaomi.mihomemanager.firebase.content;

/**
 * 进出相关事件打点
 */
public class InOutEventContent {

    /**
     * Plain string values with no behaviour; one becomes event data only when a caller passes it
     * to Track.Builder.setTip.
     */
    public static class TipEvent {
        /**
         * 唤醒
         * 店头demo机app唤醒
         */
        public static final String TIP_WAKEUP = "ms_active";

        /**
         * 退出
         * 店头demo机退出
         */
        public static final String TIP_EXIT_APP = "ms_appexit";

        /**
         * app启动到结束的总时长
         * 店头demo机退出应用时埋点
         */
        public static final String TIP_APP_TIME = "ms_demoperiod";

        /**
         * demo的退出（多指和new页面上数字键5的按钮退出）
         * 点击退出demo按钮
         */
        public static final String TIP_DEMO_EXIT = "ms_demoexit";

        /**
         * demo机相机tip总时长（从相机tip开始显示到相机任务处理完成相机关闭）
         * 相机详情 - 关闭相机
         */
        public static final String TIP_DEMO_TIME = "ms_appperiod";
    }

    public static class BusinessParameter {


    }
}
