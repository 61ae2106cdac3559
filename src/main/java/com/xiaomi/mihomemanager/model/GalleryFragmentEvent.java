/*
 * Event carrying one message string; it is set once in the constructor and only read through
 * getMsg.
 */
package com.xiaomi.mihomemanager.model;

public class GalleryFragmentEvent {
    private String mMsg;

    public GalleryFragmentEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
