/*
 * Event with one message string, set in the constructor and read through getMsg.
 */
package com.xiaomi.mihomemanager.model;

public class NetworkErrorEvent {
    private String mMsg;
    public NetworkErrorEvent(String msg) {
        this.mMsg = msg;
    }
    public String getMsg() {
        return mMsg;
    }
}
