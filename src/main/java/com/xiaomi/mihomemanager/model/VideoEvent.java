/*
 * Immutable event wrapping one message string, read through getMsg.
 */
package com.xiaomi.mihomemanager.model;

public class VideoEvent {

    private String mMsg;

    public VideoEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }

}
