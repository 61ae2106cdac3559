/*
 * Holds the message passed to its constructor; with no setter, getMsg always returns it.
 */
package com.xiaomi.mihome.model;

public class UserTouchEvent {

    private String mMsg;

    public UserTouchEvent(String msg){
        mMsg = msg;
    }

    public String getMsg(){
        return mMsg;
    }
}
