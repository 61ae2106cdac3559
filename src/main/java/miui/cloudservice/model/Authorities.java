/*
 * Gathers fixed string keys in one place so callers pass the same spellings. Some are bare words
 * and others are dotted package-style names, so code using them should not assume a single format.
 */
package miui.cloudservice.model;

public class Authorities {
    public static final String AUTHORITY_FAVORITE = "favorite";
    public static final String AUTHORITY_NOTES = "notes";
    public static final String AUTHORITY_AUTOFILL = "miui.autofill";
    public static final String AUTHORITY_GALLERY = "com.miui.gallery.cloud.provider";
    /**
     * The browser and global browser keys differ, so code that handles both must check each
     * constant.
     */
    public static final String AUTHORITY_BROWSER = "com.miui.browser";
    public static final String AUTHORITY_GLOBAL_BROWSER = "com.miui.browser.global";
    public static final String AUTHORITY_CALENDAR = "com.android.calendar";
    public static final String AUTHORITY_MUSIC = "com.miui.player";
    public static final String AUTHORITY_ANTISPAM = "antispam";
    public static final String AUTHORITY_CONTACTS = "com.android.contacts";
    public static final String AUTHORITY_CALLLOG = "call_log";
    public static final String AUTHORITY_WIFI = "wifi";
    public static final String AUTHORITY_SMS = "sms";
    public static final String AUTHORITY_RECORD = "records";
}
