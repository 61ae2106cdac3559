/*
 * Common response envelope holding a status code, a message and a payload of type T.
 */
package com.xiaomi.mihomelib.network.model;

/**
 * 统一返回结构体
 */

public class BaseResult<T> {

    public T data; //任意数据类型

    public int code;

    public String msg;
}
