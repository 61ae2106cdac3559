/*
 * Gson model of a device record with did, model and name strings.
 */
package com.xiaomi.mihomemanager.model.miot;

import com.google.gson.annotations.SerializedName;

/**
 * 描述：　该类对应小米IOT提供的did的返回数据
 */

public class MiotDevice {

    @SerializedName("did")
    public String did;
    @SerializedName("model")
    public String model;
    @SerializedName("name")
    public String name;

    /**
     * Marked transient, so Gson neither reads nor writes sku, and only code can set it.
     */
    public transient String sku;

    public MiotDevice(String did, String model, String name) {
        this.did = did;
        this.model = model;
        this.name = name;
    }
}
