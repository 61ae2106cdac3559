/*
 * Builds the parameter map passed to FirebaseManager's event methods. Builder collects optional
 * fields, and build() clears one static TrackMap shared by every build, then writes each non-empty
 * field under its EventContent key. Because that map is reused, the next build() overwrites the
 * result of the previous one, so each result must go to an event call before building again;
 * FirebaseUtils copies it when it logs. Within build(), later writes to the same key replace
 * earlier ones.
 */
package com.xiaomi.mihomemanager.firebase;

import android.text.TextUtils;

import com.xiaomi.mihomemanager.firebase.content.EventContent;

import java.util.HashMap;

public class Track {

    /**
     * The single TrackMap that build() returns; passing Track's class name passes the TrackMap
     * constructor check.
     */
    private static TrackMap<String, String> map = new TrackMap<>(Track.class.getName());

    private Track() {

    }

    public static class Builder {

        private String partB;
        private String partC;
        private String partE;
        private String elementName;
        private String pageClass;
        private String tip;
        private String pageName;
        private String link;
        private String key;
        private String value;
        private String pageView;
        /**
         * -1 marks partD and stayTime as unset; stayTime is written only when it is 0 or more.
         */
        private int partD = -1;
        private long stayTime = -1;
        private long uploadTime;
        private HashMap<String, String> extraMap;

        public Builder() {
        }

        public Builder setB(String partB) {
            this.partB = partB;
            return this;
        }

        public Builder setC(String partC) {
            this.partC = partC;
            return this;
        }

        public Builder setD(int partD) {
            this.partD = partD;
            return this;
        }

        public Builder setE(String partE) {
            this.partE = partE;
            return this;
        }

        public Builder setPageView(String value) {
            this.pageView = value;
            return this;
        }

        public Builder setStayTime(long value) {
            this.stayTime = value;
            return this;
        }

        /**
         * Unlike the other setters, it returns nothing, so it cannot be chained.
         */
        public void setPageClass(String pageClass) {
            this.pageClass = pageClass;
        }

        public Builder setPageName(String value) {
            this.pageName = value;
            return this;
        }

        public Builder setElementName(String value) {
            this.elementName = value;
            return this;
        }

        public Builder setTip(String value) {
            this.tip = value;
            return this;
        }

        public Builder setLink(String value) {
            this.link = value;
            return this;
        }

        /**
         * 自定义事件时间，防止离线事件的上传时间需要改变
         *
         * @param value 事件上传的时间
         * @return this
         */
        public Builder setUploadTime(long value) {
            this.uploadTime = value;
            return this;
        }

        public Builder setKeyValue(String key, String value) {
            this.key = key;
            this.value = value;
            return this;
        }

        public Builder setMap(HashMap<String, String> map) {
            this.extraMap = map;
            return this;
        }


        public TrackMap<String, String> build() {
            map.clear();
            // An explicit tip wins; otherwise a non-empty partB builds one from the four parts.
            // For example, B=home, C=nav, D=2, E=top gives ms_home_nav_2_top, while an unset C or
            // E appends null and an unset D appends -1.
            if (!TextUtils.isEmpty(tip)) {
                map.put(EventContent.BusinessParameter.TIP, tip);
            } else if (!TextUtils.isEmpty(partB)) {
                map.put(EventContent.BusinessParameter.TIP, new StringBuilder("ms_").append(partB).append("_")
                        .append(partC).append("_").append(partD).append("_").append(partE).toString());
            }
            if (!TextUtils.isEmpty(pageView)) {
                map.put(EventContent.BusinessParameter.PAGE_VIEW, pageView);
            }
            // Writes the same key as pageView, so a non-negative stay time replaces any page view
            // value set just above.
            if (stayTime >= 0) {
                map.put(EventContent.BusinessParameter.PAGE_VIEW, String.valueOf(stayTime));
            }
            if (!TextUtils.isEmpty(pageClass)) {
                map.put(EventContent.BusinessParameter.PAGE_CLASS, pageClass);
            }
            if (!TextUtils.isEmpty(pageName)) {
                map.put(EventContent.BusinessParameter.PAGE_NAME, pageName);
            }
            if (!TextUtils.isEmpty(elementName)) {
                map.put(EventContent.BusinessParameter.ELEMENT_NAME, elementName);
            }
            if (!TextUtils.isEmpty(link)) {
                map.put(EventContent.BusinessParameter.LINK, link);
            }
            // Only a positive time is stored; with the default 0, FirebaseUtils stamps the current
            // time.
            if (uploadTime > 0) {
                map.put(EventContent.PublicParameter.UPLOAD_TIME, String.valueOf(uploadTime));
            }
            // The custom pair and then extraMap are applied last, so either can replace any key
            // set above, including the tip.
            if (!TextUtils.isEmpty(key)) {
                map.put(key, value);
            }
            if (null != extraMap && extraMap.size() > 0) {
                map.putAll(extraMap);
            }
            return map;
        }
    }
}
