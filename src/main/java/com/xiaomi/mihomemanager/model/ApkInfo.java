/*
 * App version record parsed by Gson; downloadId has no @SerializedName, so Gson uses the field
 * name as its key.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

public class ApkInfo {
    @SerializedName("versionName")
    public String versionName;
    @SerializedName("versionCode")
    public String versionCode;
    @SerializedName("downloadLink")
    public String downloadLink;
    @SerializedName("versionLog")
    public String versionLog;

    public long downloadId;
}
