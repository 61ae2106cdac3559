/*
 * Single-field carrier: the constructor stores the message and getMsg hands it back.
 */
package com.xiaomi.mihome.model;

public class VideoEvent {

    private String mMsg;

    public VideoEvent(String msg){
        mMsg = msg;
    }

    public String getMsg(){
        return mMsg;
    }

}
