/*
 * Carries a single message string, set once at construction; getMsg returns it unchanged.
 */
package com.xiaomi.mihome.model;

public class ImgFragmentEvent {

    private String mMsg;

    public ImgFragmentEvent(String msg){
        mMsg = msg;
    }

    public String getMsg(){
        return mMsg;
    }
}
