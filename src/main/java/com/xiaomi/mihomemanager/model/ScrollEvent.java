/*
 * Immutable event carrying a single boolean flag, fixed at construction and read through isEnable.
 */
package com.xiaomi.mihomemanager.model;

/**
 * 描述：　是否消费显示界面的滑动事件
 */

public class ScrollEvent {
    private boolean mEnable;

    public ScrollEvent(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnable() {
        return mEnable;
    }
}
