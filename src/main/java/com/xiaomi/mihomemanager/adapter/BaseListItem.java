/*
 * Base row view for list adapters: a LinearLayout created from XML that shows one item of type T
 * through bind.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseListItem<T> extends LinearLayout {
    public BaseListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void bind(T data);
}
