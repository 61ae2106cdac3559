/*
 * Shared string constants for social-network login, binding and unbinding; each is a fixed literal
 * that senders and receivers must spell identically.
 */
package com.xiaomi.passport.utils;

public class PassportSnsConstant {
    public static final String SNS_BIND_URL = " snsBindTryUrl";
    public static final String LOGIN_TYPE = "login_type";
    public static final String SNS_BIND_CANCEL = "bind-cancel";
    public static final String SNS_BIND_FINISH = "bind-finish";
    public static final String SNS_LOGIN_PARAMETER = "sns_login_parameter";
    public static final String SNS_LOGIN = "sns_login";
    public static final String SNS_UNBIND_RESULT = "unbindsns_result";
}
