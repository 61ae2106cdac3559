/*
 * Wraps ProductPriceData under a field named data, which is its key when parsed by name.
 */
package com.xiaomi.mihomemanager.model;

public class ProductPriceModel {

    public ProductPriceData data;

}
