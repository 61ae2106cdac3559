/*
 * Holds one JSON record that fastjson binds through the @JSONField key names: media URLs, a QR
 * code, display and volume levels, several period values, and two nested lists. Every field is
 * public, and each getter/setter pair reads or writes the same field, so direct access and
 * accessors always agree. No field has an initializer, so a key missing from the JSON leaves
 * numbers at 0 and strings or lists at null.
 */
package com.xiaomi.mihome.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class MihomeInfo {

    @JSONField(name = "id")
    public int id;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "model")
    public String model;

    @JSONField(name = "details")
    public String details;

    @JSONField(name = "splash_url")
    public String splash_url;

    /**
     * A single String exactly as the JSON supplies it; this class does not split it into separate
     * URLs.
     */
    @JSONField(name = "pic_url_list")
    public String pic_url_list;

    /**
     * Field and key both keep the spelling vedio_url; changing only one side breaks the binding.
     */
    @JSONField(name = "vedio_url")
    public String vedio_url;

    @JSONField(name = "price_pic_url")
    public String price_pic_url;

    @JSONField(name = "qr_code")
    public String qr_code;

    /**
     * A long, unlike the int counters, so values beyond the int range survive parsing.
     */
    @JSONField(name = "last_time")
    public long last_time;

    /**
     * Text rather than a boolean, so readers must compare its string value themselves.
     */
    @JSONField(name = "is_landscape")
    public String is_landscape;

    @JSONField(name = "screensaver_clear_period")
    public int screensaver_clear_period;

    @JSONField(name = "system_autoupdate_time")
    public String system_autoupdate_time;

    @JSONField(name = "screenclose_free_period")
    public int screenclose_free_period;

    @JSONField(name = "screensaver_free_period")
    public int screensaver_free_period;

    @JSONField(name = "brightness")
    public int brightness;

    @JSONField(name = "media_volume")
    public int media_volume;

    @JSONField(name = "ring_volume")
    public int ring_volume;

    @JSONField(name = "play_type")
    public int play_type;

    @JSONField(name = "show_compare")
    public int show_compare;


    /**
     * One PicToVideoModel per element of the pic_play_video array, in JSON order; null when the
     * key is absent.
     */
    @JSONField(name = "pic_play_video")
    public ArrayList<PicToVideoModel> pic_play_video;

    public ArrayList<PicToVideoModel> getPic_play_video() {
        return pic_play_video;
    }

    public void setPic_play_video(ArrayList<PicToVideoModel> pic_play_video) {
        this.pic_play_video = pic_play_video;
    }

    /**
     * The Java name differs from the key, so only this annotation ties the field to
     * default_compare.
     */
    @JSONField(name = "default_compare")
    public ArrayList<DefaultPhoneModel> defaultCompareList;


    /**
     * Declared without static, so each instance is tied to an enclosing MihomeInfo object.
     */
    public class PicToVideoModel
    {
        @JSONField(name = "posx")
        public int posx;

        @JSONField(name = "posy")
        public int posy;

        @JSONField(name = "show_button")
        public int show_button;

        @JSONField(name = "button_name")
        public String button_name;

        /**
         * video_list and pic_list are separate lists; nothing here requires them to have equal
         * lengths.
         */
        @JSONField(name = "video_list")
        public ArrayList<String> video_list;

        @JSONField(name = "pic_list")
        public ArrayList<String> pic_list;
    }

    public class DefaultPhoneModel
    {
        @JSONField(name = "version")
        public String version;

        @JSONField(name = "phone")
        public String phone;
    }

    /**
     * Declared after the nested classes, yet bound by its key like every other top-level field;
     * its position in the class has no effect on mapping.
     */
    @JSONField(name = "clean_desktop_period")
    public long clean_desktop_period;

    /**
     * Each accessor below only reads or assigns its public field, with no checks or range limits,
     * so setBrightness(-5) stores -5.
     */
    public int getBrightness() {
        return brightness;
    }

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
