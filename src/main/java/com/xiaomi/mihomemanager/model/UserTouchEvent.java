/*
 * Immutable event wrapping one message string set at construction.
 */
package com.xiaomi.mihomemanager.model;

public class UserTouchEvent {

    private String mMsg;

    public UserTouchEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
