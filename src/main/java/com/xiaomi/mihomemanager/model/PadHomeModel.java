/*
 * Home screen data from Gson: a banner list under key bannerList and a series list under key list,
 * both of SeriesTypeModel.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PadHomeModel {
    @SerializedName("bannerList")
    public ArrayList<SeriesTypeModel> bannerList;

    @SerializedName("list")
    public ArrayList<SeriesTypeModel> seriesList;
}
