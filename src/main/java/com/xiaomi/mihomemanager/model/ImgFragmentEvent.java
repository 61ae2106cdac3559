/*
 * Event with one message string, set in the constructor and read through getMsg.
 */
package com.xiaomi.mihomemanager.model;

public class ImgFragmentEvent {
    private String mMsg;
    public ImgFragmentEvent(String msg) {
        mMsg = msg;
    }
    public String getMsg() {
        return mMsg;
    }
}
