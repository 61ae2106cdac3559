/*
 * Carries one boolean flag, fixed in the constructor and read through isEnable; no setter exists.
 */
package com.xiaomi.mihome.model;

public class ScrollEvent {
    private boolean mEnable;

    public ScrollEvent(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnable()
    {
        return mEnable;
    }
}
