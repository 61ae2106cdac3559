/*
 * Plain record that fastjson fills from one JSON object, binding each @JSONField key to the public
 * field under it.
 */
package com.xiaomi.mihome.model;

import com.alibaba.fastjson.annotation.JSONField;

public class ApkInfo {
    @JSONField(name = "package_name")
    public String package_name;

    @JSONField(name = "version_code")
    public int version_code;

    @JSONField(name = "version_name")
    public String version_name;

    @JSONField(name = "download_link")
    public String download_link;

    @JSONField(name = "delay")
    public int delay;

    /**
     * Empty public constructor lets fastjson create the record before it sets the fields.
     */
    public ApkInfo() {

    }
}
