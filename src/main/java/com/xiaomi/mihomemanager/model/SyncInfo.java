/*
 * Keeps the content and setting objects of a sync response as raw Gson JsonObject trees, leaving
 * their parsing to the caller.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述：　同步开关配置界面开关信息Model
 */

public class SyncInfo implements Serializable {
    @SerializedName("content")
    public JsonObject contentJson;

    @SerializedName("setting")
    public JsonObject settingJson;
}
