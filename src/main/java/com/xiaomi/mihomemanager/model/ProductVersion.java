/*
 * Plain holder of name, store and price strings, with no logic or validation.
 */
package com.xiaomi.mihomemanager.model;

public class ProductVersion {
    public String name;
    public String store;
    public String price;
}
