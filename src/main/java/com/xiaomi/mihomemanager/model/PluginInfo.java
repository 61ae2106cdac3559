/*
 * Gson-bound plugin entry: a url string and an integer version code.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

public class PluginInfo {

    @SerializedName("url")
    public String url;
    @SerializedName("version_code")
    public int versionCode;
}
