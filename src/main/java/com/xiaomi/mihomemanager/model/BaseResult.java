/*
 * Generic reply wrapper: a numeric code, a message and a payload of type T.
 */
package com.xiaomi.mihomemanager.model;

public class BaseResult<T> {
    public int code;
    public T data;
    public String msg;
}
