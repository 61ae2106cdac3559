/*
 * Gson-mapped department entry usable as a list row. Every Department reports TYPE_TITLE (0), so a
 * list of them uses one layout. isChecked has no annotation and starts false.
 */
package com.xiaomi.mihomemanager.model.model4;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

public class DepartmentData {
    public static final int TYPE_TITLE = 0;

    public static class Department implements MultiItemEntity {
        @SerializedName("areaCode")
        public String areaCode;
        @SerializedName("nameEn")
        public String nameEn;
        @SerializedName("name")
        public String name;

        public boolean isChecked = false;

        @Override
        public int getItemType() {
            return TYPE_TITLE;
        }
    }

}
