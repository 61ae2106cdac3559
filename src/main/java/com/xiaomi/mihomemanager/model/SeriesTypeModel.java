/*
 * Gson mapping for one series type entry, with its id, name and image URL all kept as strings.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

public class SeriesTypeModel {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("imgUrl")
    public String imgUrl;
}
