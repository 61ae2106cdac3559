/*
 * Plain holder of one device's display settings and product details: power on and off times and
 * date, prices, volumes, brightness, screen saver and screen-off periods, wallpapers and
 * comparison defaults. Almost every value is a String and nothing here parses or checks it.
 * defaultCompContentId is the only int field.
 */
package com.xiaomi.mihomemanager.model.model4;

import java.util.List;

public class MiPhoneInfo {
    public String name;
    public String powerOnTime;
    public String priceMin;
    public String priceColor;
    public String contentId;
    public String powerOffTime;
    public String compareProductId;
    /**
     * Lists may be null if the source omits them; nothing here initialises them.
     */
    public List<String> packages;
    public int defaultCompContentId;
    public String statementContent;
    public String statementTitle;
    public String ringVolume;
    public String mediaVolume;
    public String screensaverFreePeriod;
    public String screencloseFreePeriod;
    public String brightness;
    public List<String> wallpaperList;
    public String wallpaperCycleTime;
    public String productId;
    public String defaultCompModelName;
    public String productNameUri;
    public String powerOnDate;
    public String realModel;
}
