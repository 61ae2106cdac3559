/*
 * A null-safe emptiness check and a regex tag stripper. stripHtml calls methods on its argument,
 * so null throws; check with isEmpty first.
 */
package com.xiaomi.mihomemanager.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Removes HTML tags and turns &nbsp; into spaces, e.g. "<p>Mi&nbsp;11</p>" gives "Mi 11".
     */
    public static String stripHtml(String html) {
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }
}
