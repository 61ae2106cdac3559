/*
 * Bundles a product detail with its comments so both reach callers as one object.
 */
package com.xiaomi.mihomemanager.model;

public class ProductInfoWrapper {
    public ProductDetail productDetail;
    public CommentWrapper commentWrapper;
}
