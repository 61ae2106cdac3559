/*
 * Holds string constants for OneTrack events. EVENT_ values are event names, KEY_ values are keys
 * in the parameter map, and TIP_ values are identifiers stored under KEY_TIP, including view and
 * viewed pairs for the home page and selling points.
 */
package com.xiaomi.mihomemanager.onetrack;

/**
 * 埋点常量
 */

public class OneTrackConstants {
    public final static String EVENT_PICK = "Pick";
    public static final String EVENT_VIEW = "view";

    public final static String TIP_PICK = "148.2.0.1.2742";

    //埋点参数的key
    public final static String KEY_TITLE = "title";
    public final static String KEY_TIP = "tip";

    public final static String TIP_HOME_VIEW = "148.2.0.1.2746";
    public final static String TIP_HOME_VIEWED = "148.2.0.1.2747";

    public final static String EVENT_KSP_SHOW = "KSP_show";
    public static final String KEY_DURATION = "duration";

    public final static String TIP_SELLINGPOINT_VIEW = "148.0.0.0.2744";
    public final static String TIP_SELLINGPOINT_VIEWED = "148.0.0.0.2745";

}
