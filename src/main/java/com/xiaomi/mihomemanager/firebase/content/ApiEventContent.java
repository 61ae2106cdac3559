/*
 * Key strings for reporting API calls: a tip value, plus parameter keys for the API's name, status
 * code and error message.
 */
package com.xiaomi.mihomemanager.firebase.content;

/**
 * 接口上报
 */
public class ApiEventContent {

    public static class TipEvent {
        /**
         * 接口上报
         */
        public static final String TIP_API = "ms_api";
    }

    public static class BusinessParameter {
        /**
         * 接口名称
         */
        public static final String KEY_API_NAME = "ms_b_api_name";
        /**
         * 接口状态
         */
        public static final String KEY_API_CODE = "ms_b_api_code";

        /**
         * 接口异常信息
         */
        public static final String KEY_API_MSG = "ms_b_api_msg";
    }
}
