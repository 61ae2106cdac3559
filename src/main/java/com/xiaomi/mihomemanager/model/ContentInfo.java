/*
 * Carries one device content configuration parsed by Gson: display assets (splash, price,
 * wallpaper and picture URLs, videos), the power on and off schedule, brightness and volume, idle
 * periods, demo resources and phone comparison choices. The class and both nested types implement
 * Serializable, so the whole graph can go through Java serialization. Fields are public, and the
 * getters and setters below cover only some of them. They read and write the same fields directly,
 * with no checks.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentInfo implements Serializable {

    @SerializedName("splash_url")
    public String splash_url;
    @SerializedName("price_pic_url")
    public String price_pic_url;
    @SerializedName("horizontal_pic_url")
    public String horizontal_pic_url;
    @SerializedName("vertical_pic_url")
    public String vertical_pic_url;
    /**
     * Java name differs from the key; the JSON still uses power_on_date.
     */
    @SerializedName("power_on_date")
    public String powerOnDate;
    @SerializedName("pattern")
    public int pattern;
    @SerializedName("details")
    public String details;
    @SerializedName("power_off_time")
    public String power_off_time;
    @SerializedName("power_on_time")
    public String power_on_time;
    @SerializedName("name")
    public String name;
    @SerializedName("model")
    public String model;
    @SerializedName("qr_code")
    public String qr_code;
    @SerializedName("id")
    public int id;
    @SerializedName("last_time")
    public long last_time;
    @SerializedName("wallpaper_url")
    public String wallpaper_url;
    /**
     * Typed as one String even though the key names a list, so the raw value is kept unsplit.
     */
    @SerializedName("pic_url_list")
    public String pic_url_list;
    @SerializedName("vedio_url")
    public String vedio_url;
    @SerializedName("system_autoupdate_time")
    public String system_autoupdate_time;
    @SerializedName("play_type")
    public int play_type;
    @SerializedName("brightness")
    public int brightness;
    @SerializedName("media_volume")
    public int media_volume;
    @SerializedName("ring_volume")
    public int ring_volume;
    @SerializedName("screenclose_free_period")
    public int screenclose_free_period;
    @SerializedName("screensaver_clear_period")
    public int screensaver_clear_period;
    @SerializedName("screensaver_free_period")
    public int screensaver_free_period;
    /**
     * Each entry ties a button (label, x/y position, show flag) to its own picture and video
     * lists.
     */
    @SerializedName("pic_play_video")
    public ArrayList<PicToVideoModel> pic_play_video;
    @SerializedName("mishow_version")
    public int mishow_version;
    @SerializedName("vedio_url2")
    public String vedio_url2;
    @SerializedName("show_compare")
    public int show_compare;
    @SerializedName("is_landscape")
    public String is_landscape;
    /**
     * The key demo_resource_url fills this list of strings under a different Java name.
     */
    @SerializedName("demo_resource_url")
    public ArrayList<String> demoResourceList;

    /**
     * Unlike the int period fields above, this one is a long, so values past the int range fit.
     */
    @SerializedName("clean_desktop_period")
    public long clean_desktop_period;

    /**
     * The left and right comparison choices are kept as separate phone and version strings, not as
     * model objects.
     */
    @SerializedName("compare_version_left")
    public String compare_version_left;
    @SerializedName("compare_version_right")
    public String compare_version_right;
    @SerializedName("compare_phone_left")
    public String compare_phone_left;
    @SerializedName("compare_phone_right")
    public String compare_phone_right;

    /**
     * Uses this class's own DefaultPhoneModel. It has the same phone and version shape as the one
     * in CompareInfo but is a separate type and is Serializable.
     */
    @SerializedName("default_compare")
    public ArrayList<DefaultPhoneModel> defaultCompareList;

    /**
     * Static, so it can be built without an outer ContentInfo, and Serializable so it can sit
     * inside a serialized ContentInfo.
     */
    public static class DefaultPhoneModel implements Serializable {

        @SerializedName("phone")
        public String phone;
        @SerializedName("version")
        public String version;

    }

    /**
     * Must stay Serializable because ContentInfo holds a list of it; a non-serializable element
     * would make Java serialization of ContentInfo throw.
     */
    public static class PicToVideoModel implements Serializable{

        @SerializedName("video_list")
        public ArrayList<String> video_list;
        @SerializedName("pic_list")
        public ArrayList<String> pic_list;
        @SerializedName("button_name")
        public String button_name;
        /**
         * Positions are plain ints with no range check.
         */
        @SerializedName("posx")
        public int posx;
        @SerializedName("posy")
        public int posy;
        @SerializedName("show_button")
        public int show_button;
    }


    /**
     * Returns the list itself, not a copy, so changes made through it show in this object.
     */
    public ArrayList<PicToVideoModel> getPic_play_video() {
        return pic_play_video;
    }

    public void setPic_play_video(ArrayList<PicToVideoModel> pic_play_video) {
        this.pic_play_video = pic_play_video;
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * Stores any int as given; nothing here clamps it to a brightness range.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getMedia_volume() {
        return media_volume;
    }

    public void setMedia_volume(int media_volume) {
        this.media_volume = media_volume;
    }

    public int getRing_volume() {
        return ring_volume;
    }

    public void setRing_volume(int ring_volume) {
        this.ring_volume = ring_volume;
    }

    public int getPlay_type() {
        return play_type;
    }

    public void setPlay_type(int play_type) {
        this.play_type = play_type;
    }

    public int getScreenclose_free_period() {
        return screenclose_free_period;
    }

    public void setScreenclose_free_period(int screenclose_free_period) {
        this.screenclose_free_period = screenclose_free_period;
    }

    public int getScreensaver_clear_period() {
        return screensaver_clear_period;
    }

    public void setScreensaver_clear_period(int screensaver_clear_period) {
        this.screensaver_clear_period = screensaver_clear_period;
    }

    public int getScreensaver_free_period() {
        return screensaver_free_period;
    }

    public void setScreensaver_free_period(int screensaver_free_period) {
        this.screensaver_free_period = screensaver_free_period;
    }

    public String getSplash_url() {
        return splash_url;
    }

    public void setSplash_url(String splash_url) {
        this.splash_url = splash_url;
    }

    public String getPic_url_list() {
        return pic_url_list;
    }

    public void setPic_url_list(String pic_url_list) {
        this.pic_url_list = pic_url_list;
    }

    public String getVedio_url() {
        return vedio_url;
    }

    public void setVedio_url(String vedio_url) {
        this.vedio_url = vedio_url;
    }

    public String getSystem_autoupdate_time() {
        return system_autoupdate_time;
    }

    public void setSystem_autoupdate_time(String system_autoupdate_time) {
        this.system_autoupdate_time = system_autoupdate_time;
    }

}
