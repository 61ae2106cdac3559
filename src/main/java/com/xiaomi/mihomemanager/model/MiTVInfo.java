/*
 * Holds one Bluetooth address string with no annotation, so the field name is the key.
 */
package com.xiaomi.mihomemanager.model;

public class MiTVInfo {
    public String bluetooth_address;
}
