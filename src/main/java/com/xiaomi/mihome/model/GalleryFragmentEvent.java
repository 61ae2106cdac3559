/*
 * Immutable holder for one message string, fixed by the constructor and read back through getMsg.
 */
package com.xiaomi.mihome.model;

public class GalleryFragmentEvent {

    private String mMsg;

    public GalleryFragmentEvent(String msg){
        mMsg = msg;
    }

    public String getMsg(){
        return mMsg;
    }
}
