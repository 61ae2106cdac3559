/*
 * Callback for a finished asynchronous load, given the loaded value.
 */
package com.xiaomi.mihomelib.fresco.listener;

/**
 * 异步加载结果回调
 */
public interface IResult<T> {

    void onResult(T result);
}
