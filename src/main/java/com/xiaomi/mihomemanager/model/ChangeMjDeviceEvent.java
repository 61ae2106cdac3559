/*
 * Immutable carrier of a name, image URL and SKU: each is set once in the constructor and only
 * read back through getters.
 */
package com.xiaomi.mihomemanager.model;

public class ChangeMjDeviceEvent {

    private String name;
    private String imgUrl;
    private String sku;

    public ChangeMjDeviceEvent(String name, String imgUrl, String sku) {
        this.name = name;
        this.imgUrl = imgUrl;
        this.sku = sku;
    }

    public String getName() {
        return this.name;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getSku() {
        return this.sku;
    }
}
